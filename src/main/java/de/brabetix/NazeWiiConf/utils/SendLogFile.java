/*
 * Reads the whole log file and asks the desktop mail client to open a new mail with the version as
 * the subject and the log as the body. Both values are percent-encoded into a mailto URI, and any
 * failure only gives a status message.
 */
package de.brabetix.NazeWiiConf.utils;

import de.brabetix.NazeWiiConf.NazeWiiConf;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import lu.tudor.santec.i18n.Translatrix;

/**
 * Opens the desktop mail client on a mail that carries the program's version and the log file.
 */
public class SendLogFile {

	public void sendMail(String version, File logFile) {
		try {
			String log = Files.readString(logFile.toPath());
			Desktop.getDesktop().mail(URI.create("mailto:?subject=" + encode("NazeWiiConf " + version) + "&body=" + encode(log)));
		} catch (IOException | UnsupportedOperationException e) {
			NazeWiiConf.getInstance().getLogger().log(Level.WARNING, Translatrix.__("sendMail.failed") + " " + e.getMessage(), true);
		}
	}

	private static String encode(String text) {
		// URLEncoder writes spaces as "+", which a mailto URI keeps literally, so they become %20:
		// "NazeWiiConf 1.0" turns into "NazeWiiConf%201.0"; a real "+" was already encoded as %2B.
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

}
