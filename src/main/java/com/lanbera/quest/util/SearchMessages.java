/*
 * Returns search engine messages from one resource bundle loaded at class load for the default
 * locale, letting a PropertySource installed through setOverrides take precedence key by key. Each
 * lookup asks the override first and uses the bundle only when no override is set or it returns
 * null for the key.
 */
package com.lanbera.quest.util;

import com.lanbera.util.PropertySource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class SearchMessages {

    private static Locale locale = Locale.getDefault();

    /**
     * If this bundle cannot be found, getBundle throws during class initialization and the class
     * cannot be used.
     */
    private static ResourceBundle bundle =
            ResourceBundle.getBundle(
                      "com.lanbera.quest.resources.SearchEngineMessages", locale);

    // Create a MessageFormat to substitute values into
    // the message format.

    private static MessageFormat formatter = new MessageFormat("");

    static
    {
        formatter.setLocale(locale);
    }
    
    private static PropertySource overrides;
    
    //setter for overriding resource bundle with property based 
    //PropertySource if set.
    public static PropertySource setOverrides(PropertySource pSource) {
        // The previous source is handed back so a caller can restore it later; passing null turns
        // overrides off.
        PropertySource ret = overrides;
        overrides = pSource;
        return ret;
    }


    public static String getFormattedMessage(String key,
                                                Object[] args)
    {
        String value = null;
        if (overrides != null) {
            value = overrides.getProperty(key);
        }
        if (value == null) {
         // A key missing from both sources makes getString throw MissingResourceException.
         value = bundle.getString(key);
        }
        return formatter.format(value, args);
    }

    public static String getMessage(String key)
    {
        String value = null;
        if (overrides != null) {
            value = overrides.getProperty(key);
        }
        if (value == null) {
         value = bundle.getString(key);
        }

        return value;
    }
}
