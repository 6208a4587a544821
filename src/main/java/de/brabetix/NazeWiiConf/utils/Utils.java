/*
 * Tells whether the os.name property starts with "mac", ignoring case.
 */
package de.brabetix.NazeWiiConf.utils;

public class Utils {

	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

}
