package main.klinikaxp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Dostęp do komunikatów z pliku zasobów
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "main.klinikaxp.messages"; //$NON-NLS-1$
	
	/**
	 * Loaded once when the class initialises; if the bundle is missing, class initialisation
	 * fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
	}
	
	/**
	 * Pobieranie parametrow ze slownika jezykowego
	 * @param key
	 * @return zawartosc klucza
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			// A missing key comes back marked, for example "title" gives "!title!", so the gap
			// shows on screen instead of throwing.
			return '!' + key + '!';
		}
	}
}
