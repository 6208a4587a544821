/*
 * Stand-in for the Translatrix i18n library, which no registry serves, written from this project's
 * calls: it looks keys up in one resource bundle and answers the key itself where it is missing.
 */
package lu.tudor.santec.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class Translatrix {

	private static ResourceBundle bundle;

	/**
	 * Loads the bundle of exactly this locale's language, or the base bundle.
	 */
	public static void loadBundle(String baseName, Locale locale) {
		bundle = ResourceBundle.getBundle(baseName, locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	public static String __(String key) {
		return getTranslationString(key);
	}

	public static String getTranslationString(String key) {
		return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : key;
	}

}
