/*
 * Loads images from the class path below /icons/ and can scale them to squares, 22 pixels or 16
 * pixels for flags.
 */
package de.brabetix.NazeWiiConf.utils;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the program's icons from the resources folder icons/.
 */
public class Icons {

	public static ImageIcon getIcon(String name) {
		return new ImageIcon(Icons.class.getResource("/icons/" + name));
	}

	public static ImageIcon getIcon(String name, int size) {
		// Both sides are scaled to size, so a non-square image is stretched.
		return new ImageIcon(getIcon(name).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	public static ImageIcon getIcon22(String name) {
		return getIcon(name, 22);
	}

	public static ImageIcon getIconFlag(String name) {
		return getIcon(name, 16);
	}

}
