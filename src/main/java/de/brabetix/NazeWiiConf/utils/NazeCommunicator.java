/*
 * Talks to the flight controller's command-line interface over a NazePort: the public read and
 * write methods send newline-terminated text commands, and the thread's run loop reads the replies
 * line by line. Each reply line longer than one character goes to the registered listener. When
 * that listener is this object, dataReceived parses the line, stores values in the shared
 * NazeConfiguration and tells the base configuration or settings panel to refresh. A read method
 * therefore returns as soon as its bytes are written, and the data arrives later on the reader
 * thread. setListener must be called before start, because run calls the listener without a null
 * check.
 */
package de.brabetix.NazeWiiConf.utils;

import de.brabetix.NazeWiiConf.NazeWiiConf;
import de.brabetix.NazeWiiConf.gui.NazeBaseConfPanel;
import de.brabetix.NazeWiiConf.gui.NazeSettingsPanel;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;

import lu.tudor.santec.i18n.Translatrix;

public class NazeCommunicator extends Thread implements NazeListener {

	private NazeListener listener;
	static String line;
	/**
	 * Volatile, so a stop request made on another thread is seen by the read loop.
	 */
	private volatile boolean hasInterrupted = false;
	private NazeConfiguration nazeConfiguration;
	private NazePort serialPort;
	private NazeBaseConfPanel nazeBaseConfPanel;
	private NazeSettingsPanel nazeSettingsPanel;
	private NazeWiiLogger logger;
	/**
	 * Static flag, set by the 'Current settings:' header and cleared by the next line containing
	 * '#', marking that a settings dump is in progress; it is shared by every instance.
	 */
	private static boolean isReadingSettings;

	public NazeCommunicator(NazeBaseConfPanel nazeBaseConfPanel,
			NazeSettingsPanel nazeSettingsPanel,
			NazeConfiguration nazeConfiguration,
			NazePort serialPort) {

		this.nazeBaseConfPanel = nazeBaseConfPanel;
		this.nazeSettingsPanel = nazeSettingsPanel;
		this.nazeConfiguration = nazeConfiguration;
		// The logger is taken from the application singleton, so NazeWiiConf must be initialised
		// before this object is built.
		this.logger = NazeWiiConf.getInstance().getLogger();
		this.serialPort = serialPort;

	}

	@Override
	public void run() {

		try {

			// The loop ends at end of stream, or at the first line read after interrupt().
			while ((line = this.serialPort.readLine()) != null
					&& !this.isInterrupted()) {
				// Lines of zero or one character, such as empty lines, are dropped before reaching
				// the listener.
				if (line.length() > 1) {
					listener.dataReceived(line);
				}
			}

		} catch (IOException e) {
			// A read failure ends the thread after printing the stack trace; nothing is reported
			// to the listener.
			e.printStackTrace();
		}

	}

	@Override
	public boolean isInterrupted() {
		return this.hasInterrupted;
	}

	@Override
	public void interrupt() {
		this.hasInterrupted = true;
		// Also sets the normal interrupt status of the thread after the flag.
		super.interrupt();
	}
	
	public void readMixerList() {
		
		// Commands go out as raw ASCII bytes ending in a newline; the reply is handled
		// asynchronously by dataReceived.
		byte[] command = { 'm', 'i', 'x', 'e', 'r', ' ', 'l', 'i', 's', 't', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void readEnabledMixer() {
		
		byte[] command = { 'm', 'i', 'x', 'e', 'r', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void readMap() {
		
		byte[] command = { 'm', 'a', 'p', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void readStatus() {
		
		byte[] command = { 's', 't', 'a', 't', 'u', 's', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void readVersion() {

		byte[] command = { 'v', 'e', 'r', 's', 'i', 'o', 'n', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void readFeatureList() {
		
		byte[] command = { 'f', 'e', 'a', 't', 'u', 'r', 'e', ' ', 'l', 'i', 's', 't', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void readEnabledFeatures() {
		
		byte[] command = { 'f', 'e', 'a', 't', 'u', 'r', 'e', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void readSettings() {

		// dataReceived expects the reply as a 'Current settings:' header followed by name = value
		// lines, collected until the next line containing '#'.
		byte[] command = { 's', 'e', 't', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void writeDefaults() {
		
		byte[] command = { 'd', 'e', 'f', 'a', 'u', 'l', 't', 's', '\n' };

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void writeMixer(String name) {

		StringBuilder builder = new StringBuilder();
		// Builds 'mixer ' plus the name and a newline; the name is sent as given, with no
		// validation.
		String mixer = builder.append("mixer ").append(name).append('\n').toString();

		byte[] command = mixer.getBytes();

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
			// On failure a warning with the exception message is logged and the method returns, so
			// the success message below is logged only after the write completed.
			this.logger.log(Level.WARNING, Translatrix.__("nazeCommunicator.writeFailed") + " " + e.getMessage(), true);
			return;
		}

		this.logger.log(Level.INFO,
				Translatrix.__("nazeCommunicator.saveMixer"), true);

	}

	public void writeFeature(String name) {

		StringBuilder builder = new StringBuilder();
		String feature = builder.append("feature ").append(name).append('\n').toString();

		byte[] command = feature.getBytes();

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
			this.logger.log(Level.WARNING, Translatrix.__("nazeCommunicator.writeFailed") + " " + e.getMessage(), true);
			return;
		}

		this.logger.log(Level.INFO,
				Translatrix.__("nazeCommunicator.saveFeature"), true);

	}
	
	public void writeMap(String mapping) {

		StringBuilder builder = new StringBuilder();
		String map = builder.append("map ").append(mapping).append('\n').toString();

		byte[] command = map.getBytes();

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
			this.logger.log(Level.WARNING, Translatrix.__("nazeCommunicator.writeFailed") + " " + e.getMessage(), true);
			return;
		}

		this.logger.log(Level.INFO,
				Translatrix.__("nazeCommunicator.saveMapping"), true);

	}

	public void writeSetting(String name, int value) {

		StringBuilder builder = new StringBuilder();
		// For example, name 'x' and value 3500 give the command 'set x=3500' followed by a
		// newline.
		String setting = builder.append("set ").append(name).append("=").append(value).append('\n').toString();

		byte[] command = setting.getBytes();

		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
			this.logger.log(Level.WARNING, Translatrix.__("nazeCommunicator.writeFailed") + " " + e.getMessage(), true);
			return;
		}

		this.logger.log(Level.INFO,
				Translatrix.__("nazeCommunicator.saveSetting"), true);
	}

	public void openCLI() {

		// The '#' character is sent to open the CLI; 'stop' is printed only when the write
		// succeeded, since the catch returns early.
		byte[] command = { '#', '\n' };
		try {
			this.serialPort.write(command);
			this.logger.log(Level.INFO, "open CLI");
		} catch (IOException e) {
			e.printStackTrace();
			this.logger.log(Level.WARNING, "open CLI failed");
			return;
		}
		System.out.println("stop");

	}

	public void closeCLI() {

		// Sends 'exit'; dataReceived treats a following line containing 'Saving' as the CLI
		// closing.
		byte[] command = { 'e', 'x', 'i', 't', '\n' };
		try {
			this.serialPort.write(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public NazeListener getListener() {
		return listener;
	}

	public void setListener(NazeListener listener) {
		this.listener = listener;
	}

	@Override
	public void dataReceived(String answer) {

		System.out.println(answer);
		
		// Branches are tested in order with contains and the first match wins, so a line holding
		// both '#' and '=' is taken as the end of a settings dump, not as a setting.
		if (answer.contains("Entering CLI Mode")) {

			System.out.println("CLI opened!");

		} else if (answer.contains("Saving")) {

			System.out.println("CLI closed!");

		} else if (answer.contains("Available features")) {

			Vector<String> features = new Vector<String>();
			features.removeAllElements();
			// After the label is removed, the rest is split on single spaces; for example,
			// 'Available features: A B' gives the list [A, B].
			answer = answer.replaceFirst("Available features:", "").trim();
			String[] answers = answer.split(" ");
			for (String feature : answers) {
				features.add(feature);
			}

			this.nazeConfiguration.setFeatures(features);
			this.nazeBaseConfPanel.updateFeatures();

		} else if (answer.contains("Available mixers")) {

			Vector<String> mixers = new Vector<String>();
			mixers.removeAllElements();
			answer = answer.replaceFirst("Available mixers:", "").trim();
			String[] answers = answer.split(" ");
			for (String mixer : answers) {
				mixers.add(mixer);
			}

			this.nazeConfiguration.setMixers(mixers);
			this.nazeBaseConfPanel.updateMixers();

		} else if (answer.contains("Current settings:")) {

			// Opens a settings dump; name = value lines are stored by the '=' branch until a '#'
			// line triggers updateSettings.
			isReadingSettings = true;

		} else if (answer.contains("#")) {
			if (isReadingSettings) {
				isReadingSettings = false;
				this.nazeSettingsPanel.updateSettings();
			}

		} else if (answer.contains("=")) {

			String[] set = answer.split("=");
			// Splits on '=' and trims both sides; for 'x = 3500' the map gets key 'x' with 3500.
			// The value must be integer text, or Integer.parseInt throws NumberFormatException on
			// the reader thread.
			this.nazeConfiguration.getSettings().put(set[0].trim(), Integer.parseInt(set[1].trim()));

		} else if (answer.contains("Current assignment")) {

			answer = answer.replaceFirst("Current assignment:", "").trim();
			this.nazeConfiguration.setMap(answer);
			this.nazeBaseConfPanel.updateMap();
			
		} else if (answer.contains("Enabled features")) {

			Vector<String> features = new Vector<String>();
			features.removeAllElements();
			answer = answer.replaceFirst("Enabled features:", "").trim();
			String[] answers = answer.split(" ");
			for (String feature : answers) {
				features.add(feature);
			}

			this.nazeConfiguration.setEnabledFeatures(features);
			this.nazeBaseConfPanel.updateEnabledFeatures();

		} else if (answer.contains("Current mixer")) {

			answer = answer.replaceFirst("Current mixer:", "").trim();
			this.nazeConfiguration.setEnabledMixer(answer);
			this.nazeBaseConfPanel.updateSelectedMixer();

		} else if (answer.contains("System Uptime")) {
			String uptime = answer;
			String voltage = answer;

			uptime = uptime.replaceFirst("System Uptime:", "").trim();
			// For 'System Uptime: 123 seconds, Voltage: 12', the text after the label is '123
			// seconds, ...', and cutting before 'seconds' leaves 123.
			int i = uptime.indexOf("seconds");
			uptime = uptime.substring(0, i).trim();
			this.nazeConfiguration.setUptime(Integer.parseInt(uptime));

			int j = voltage.indexOf("Voltage");
			// Skips the seven letters of Voltage plus one following character, so 'Voltage: 12'
			// yields '12' after trim.
			voltage = voltage.substring(j + 8).trim();
			this.nazeConfiguration.setVoltage(voltage);
			
			this.nazeBaseConfPanel.updateStatus();
			
		} else if (answer.contains("Detected sensors")) {
			
			String sensors = answer;
			String acchw = answer;
			Vector<String> sensorsList = new Vector<String>();
			sensorsList.removeAllElements();
			
			sensors = sensors.replaceFirst("Detected sensors:", "");
			// the sensor list ends at the first double space
			int i = sensors.indexOf("  ");
			sensors = sensors.substring(0, i).trim();
			
			String[] sensorsAvailable = sensors.split(" ");
			for (String sensorAvailable : sensorsAvailable) {
				sensorsList.add(sensorAvailable);
			}

			this.nazeConfiguration.setAvailableSensors(sensorsList);
			
			int j = acchw.indexOf("ACCHW");
			// Skips the five letters of ACCHW and the character after it; the remaining text is
			// stored as the accelerometer hardware.
			acchw = acchw.substring(j + 6).trim();
			this.nazeConfiguration.setAccHardware(acchw);
			
			this.nazeBaseConfPanel.updateStatus();
			
		} else if (answer.contains("Cycle Time")) {

			String cycle = answer;
			String errors = answer;

			cycle = cycle.replaceFirst("Cycle Time:", "").trim();
			int i = cycle.indexOf("I2C");
			// For 'Cycle Time: 3500, I2C Errors: 0', the trimmed text is '3500, I2C Errors: 0',
			// I2C starts at index 6, and substring(0, 4) drops the comma and space to leave 3500.
			cycle = cycle.substring(0, i - 2).trim();
			this.nazeConfiguration.setCycleTime(Integer.parseInt(cycle));

			int j = errors.indexOf("I2C Errors:");
			// Adding 11, the length of 'I2C Errors:', leaves '0' in the example above.
			errors = errors.substring(j + 11).trim();
			this.nazeConfiguration.setI2cErrors(Integer.parseInt(errors));
			
			this.nazeBaseConfPanel.updateStatus();

		} else if (answer.contains("Resetting to defaults")) {
			
			System.out.println("Reset Naze to defaults!");
			
		} else if (answer.contains("version")) {
			
			answer = answer.replaceFirst("Version:", "").trim();
			
			this.nazeConfiguration.setVersion(answer);
			this.nazeBaseConfPanel.updateVersion();
			
		} else if (answer.contains("Rebooting")) {
			
			this.logger.log(Level.INFO, Translatrix.__("nazeCommunicator.reboot"), true);
			
		} else {
			
			System.out.println("answer: " + answer);
			
		}

	}

}
