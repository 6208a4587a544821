/*
 * Appends each message with a date and level to a file in the user's home and, when asked, also
 * puts it on the status label. The file is opened and closed per message, and the two-argument log
 * is synchronized so that lines from different threads do not mix.
 */
package de.brabetix.NazeWiiConf.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Writes every message to the log file LOG_FILE and shows those meant for the user in the status
 * line.
 */
public class NazeWiiLogger {

	public static final File LOG_FILE = new File(System.getProperty("user.home"), "NazeWiiConf.log");

	private JLabel statusLine;

	public NazeWiiLogger(JLabel statusLine) {
		this.statusLine = statusLine;
	}

	public synchronized void log(Level level, String message) {
		// The true argument appends; the file is created when absent, and a write failure is only
		// printed, so the caller never sees it.
		try (FileWriter writer = new FileWriter(LOG_FILE, StandardCharsets.UTF_8, true)) {
			writer.write(new Date() + " " + level + ": " + message + System.lineSeparator());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void log(Level level, String message, boolean showStatus) {
		log(level, message);
		if (showStatus) {
			// Only the label change is queued to the event thread; the file write has already
			// happened on the caller's thread.
			SwingUtilities.invokeLater(() -> statusLine.setText(message));
		}
	}

}
