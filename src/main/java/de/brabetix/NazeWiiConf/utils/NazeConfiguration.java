/*
 * Holds the board's last parsed answers in plain fields: the strings stay null and the numbers 0
 * until the first matching read. The list setters replace the whole Vector, so a panel that holds
 * an old list keeps seeing the old content. Only the settings map is never replaced: getSettings
 * hands out the live map for callers to fill, and it stays sorted by name.
 */
package de.brabetix.NazeWiiConf.utils;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * What the board answered, as NazeCommunicator parsed it; the panels show it. The settings
 * are sorted by name, and the panel may read them while the board's answers come in.
 */
public class NazeConfiguration {

	private Vector<String> features = new Vector<String>();
	private Vector<String> enabledFeatures = new Vector<String>();
	private Vector<String> mixers = new Vector<String>();
	private String enabledMixer;
	/**
	 * Null until the first map read; the tests wait for it to become non-null as the sign that a
	 * Connect's reads are done.
	 */
	private String map;
	private String version;
	private String voltage;
	private String accHardware;
	private int uptime;
	private int cycleTime;
	private int i2cErrors;
	private Vector<String> availableSensors = new Vector<String>();
	/**
	 * A ConcurrentSkipListMap keeps keys sorted, lets a panel iterate while another thread puts,
	 * without ConcurrentModificationException, and rejects null keys and values.
	 */
	private Map<String, Integer> settings = new ConcurrentSkipListMap<String, Integer>();

	public Vector<String> getFeatures() {
		return features;
	}

	/**
	 * The given Vector is stored as it is, so later changes the caller makes to it show here.
	 */
	public void setFeatures(Vector<String> features) {
		this.features = features;
	}

	public Vector<String> getEnabledFeatures() {
		return enabledFeatures;
	}

	public void setEnabledFeatures(Vector<String> enabledFeatures) {
		this.enabledFeatures = enabledFeatures;
	}

	public Vector<String> getMixers() {
		return mixers;
	}

	public void setMixers(Vector<String> mixers) {
		this.mixers = mixers;
	}

	public String getEnabledMixer() {
		return enabledMixer;
	}

	public void setEnabledMixer(String enabledMixer) {
		this.enabledMixer = enabledMixer;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVoltage() {
		return voltage;
	}

	public void setVoltage(String voltage) {
		this.voltage = voltage;
	}

	public String getAccHardware() {
		return accHardware;
	}

	public void setAccHardware(String accHardware) {
		this.accHardware = accHardware;
	}

	public int getUptime() {
		return uptime;
	}

	public void setUptime(int uptime) {
		this.uptime = uptime;
	}

	public int getCycleTime() {
		return cycleTime;
	}

	public void setCycleTime(int cycleTime) {
		this.cycleTime = cycleTime;
	}

	public int getI2cErrors() {
		return i2cErrors;
	}

	public void setI2cErrors(int i2cErrors) {
		this.i2cErrors = i2cErrors;
	}

	public Vector<String> getAvailableSensors() {
		return availableSensors;
	}

	public void setAvailableSensors(Vector<String> availableSensors) {
		this.availableSensors = availableSensors;
	}

	public Map<String, Integer> getSettings() {
		return settings;
	}

}
