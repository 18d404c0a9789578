/*
 * Looks up localized strings from named resource bundles, optionally filling placeholders through
 * MessageFormat. Both public methods go through getBundle, which loads each bundle for the default
 * locale captured at class load and caches it by name, so later calls reuse the same
 * ResourceBundle.
 */
package com.lanbera.quest.util;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class BundleMessages {

    /**
     * Cache keyed by bundle name; Hashtable rejects null keys, so a null bundleName throws
     * NullPointerException here.
     */
    private static Hashtable bundles = new Hashtable();
    
    private static Locale locale = Locale.getDefault();

    // Create a MessageFormat to substitute values into
    // the message format.

    private static MessageFormat formatter = new MessageFormat("");

    static
    {
         formatter.setLocale(locale);
    }
    
    public static String getMessage(String bundleName, String key) {
        return getBundle(bundleName).getString(key);
    }

    public static String getFormattedMessage(String bundleName, String key,
                                             Object[] args) {
        // For example, the pattern "Found {0} items" with args {3} gives "Found 3 items".
        return formatter.format(getBundle(bundleName).getString(key), args);
    }

    private static synchronized ResourceBundle getBundle(String bundleName) {
        ResourceBundle bundle = (ResourceBundle)bundles.get(bundleName);
        if (bundle != null) {
            return bundle;
        } else {
            // A missing bundle throws MissingResourceException before the put, so nothing is
            // cached and the next call retries the load.
            bundle = ResourceBundle.getBundle(bundleName, locale);

            bundles.put(bundleName, bundle);

            return bundle;
        }
    }
}
