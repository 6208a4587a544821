/*
 * Builds the main window and wires one shared NazeConfiguration, a logger that also writes to the
 * bottom status label, the two panels and a NazeCommunicator that is only created on the first
 * Connect press. The constructor fixes the locale from the stored preferences before loading the
 * translation bundle, because every label is translated once when it is built. connect() opens the
 * typed or chosen port once, then on every press queues CLI entry and a fixed series of reads,
 * whose answers reach the panels through the communicator. setLocale only stores the choice for
 * the next start, and restart launches a second java process on the same class path. The panels
 * and SendLogFile reach the frame's state through getInstance and the getters.
 */
package de.brabetix.NazeWiiConf;

import de.brabetix.NazeWiiConf.gui.NazeBaseConfPanel;
import de.brabetix.NazeWiiConf.gui.NazeSettingsPanel;
import de.brabetix.NazeWiiConf.gui.widget.NazeWiiMenu;
import de.brabetix.NazeWiiConf.utils.Icons;
import de.brabetix.NazeWiiConf.utils.NazeCommunicator;
import de.brabetix.NazeWiiConf.utils.NazeConfiguration;
import de.brabetix.NazeWiiConf.utils.NazePort;
import de.brabetix.NazeWiiConf.utils.NazeWiiLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lu.tudor.santec.i18n.Translatrix;

/**
 * The main window: the serial port chooser with Connect, the base configuration and settings
 * panels and the status line.
 */
public class NazeWiiConf extends JFrame {

	private static final long serialVersionUID = 1L;
	public static final String VERSION = "1.0";
	/**
	 * A per-package user preferences node, so the chosen language and country outlive the process
	 * and are read by the next constructor.
	 */
	private static final Preferences PREFERENCES = Preferences.userNodeForPackage(NazeWiiConf.class);
	/**
	 * Every constructor overwrites this, so getInstance returns the most recently built frame; the
	 * tests build several frames in one run.
	 */
	private static NazeWiiConf instance;

	private NazeWiiLogger logger;
	private NazeConfiguration configuration = new NazeConfiguration();
	private NazeCommunicator communicator;
	private NazeBaseConfPanel basePanel;
	private NazeSettingsPanel settingsPanel;
	/**
	 * The names are listed once, when the field is initialized; a port that appears later can
	 * still be typed, because the box is made editable.
	 */
	private JComboBox<String> portChooser = new JComboBox<String>(NazePort.getPortNames());

	public NazeWiiConf() {

		super("NazeWiiConf " + VERSION);
		instance = this;
		// Defaults to en/US when nothing is stored; this must come before loadBundle and before
		// any Translatrix call, or the labels built below would use another language.
		setLocale(new Locale(PREFERENCES.get("language", "en"), PREFERENCES.get("country", "US")));
		Translatrix.loadBundle("translations.NazeWiiConf", getLocale());

		JLabel statusLine = new JLabel(" ");
		logger = new NazeWiiLogger(statusLine);
		logger.log(Level.INFO, "NazeWiiConf " + VERSION + " " + getLocale());
		// The panels keep this frame and reach the configuration and communicator through its
		// getters; the communicator is still null at this point.
		basePanel = new NazeBaseConfPanel(this);
		settingsPanel = new NazeSettingsPanel(this);

		setJMenuBar(new NazeWiiMenu(this).getBar());
		setIconImage(Icons.getIcon("nazewiiconf.png").getImage());

		portChooser.setEditable(true);
		JButton connect = new JButton(Translatrix.__("connect"));
		connect.addActionListener(e -> connect());
		JPanel portPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		portPanel.add(new JLabel(Translatrix.__("port")));
		portPanel.add(portChooser);
		portPanel.add(connect);

		add(portPanel, BorderLayout.NORTH);
		add(basePanel, BorderLayout.CENTER);
		add(settingsPanel, BorderLayout.EAST);
		add(statusLine, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1100, 600);

	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new NazeWiiConf().setVisible(true));
	}

	/**
	 * Opens the chosen port on the first press; every press enters the CLI and reads the board.
	 */
	private void connect() {

		// The editor's text is read instead of the selected item so that a typed name counts; for
		// example " /dev/ttyUSB0 " becomes "/dev/ttyUSB0".
		String name = String.valueOf(portChooser.getEditor().getItem()).trim();
		// When opening fails, the field stays null and the message goes to the status line, so the
		// next press tries the port again.
		if (communicator == null) {
			try {
				communicator = new NazeCommunicator(basePanel, settingsPanel, configuration, new NazePort(name));
			} catch (IOException e) {
				logger.log(Level.WARNING, Translatrix.__("connect.failed") + " " + name, true);
				return;
			}
			communicator.setListener(communicator);
			communicator.start();
		}
		// Reached on every press, also after Save or Defaults, which the tests follow with another
		// Connect; the map is read last, which the tests use as the sign that the whole series has
		// been parsed.
		communicator.openCLI();
		communicator.readVersion();
		communicator.readStatus();
		// the settings block ends at the next line holding "#", so another read follows it
		communicator.readSettings();
		communicator.readFeatureList();
		communicator.readEnabledFeatures();
		communicator.readMixerList();
		communicator.readEnabledMixer();
		communicator.readMap();

	}

	/**
	 * Stores the locale that the next start uses.
	 */
	public void setLocale(String language, String country) {
		// This is an overload, not Component.setLocale: the running window keeps its locale and
		// only a frame built later picks the new one up.
		PREFERENCES.put("language", language);
		PREFERENCES.put("country", country);
		try {
			// flush pushes the values to the backing store now; a failure is only written to the
			// log file, not to the status line.
			PREFERENCES.flush();
		} catch (BackingStoreException e) {
			logger.log(Level.WARNING, e.getMessage());
		}
	}

	/**
	 * Starts the program anew with the same java and class path; true when it started.
	 */
	public boolean restart() {
		// The java launcher of the JVM that runs this program.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		try {
			// inheritIO hands the new process this console; this method neither closes this window
			// nor stops this process, which is left to the caller.
			new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), NazeWiiConf.class.getName()).inheritIO().start();
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, Translatrix.__("restart.failed") + " " + e.getMessage(), true);
			return false;
		}
	}

	public static NazeWiiConf getInstance() {
		return instance;
	}

	public NazeWiiLogger getLogger() {
		return logger;
	}

	public NazeConfiguration getConfiguration() {
		return configuration;
	}

	public NazeCommunicator getCommunicator() {
		return communicator;
	}

}
