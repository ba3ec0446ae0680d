/*
 * Loads the layout resource bundle once, when the class is first used, and returns labels by key
 * with a fallback given by the caller.
 */
package com.gardaria.jloox.layout;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resources collects the labels of the layouts' settings dialogs, read from
 * com/gardaria/jloox/layout/resources/Resources.properties for the default locale.
 */
final class Resources
{
    private static ResourceBundle _resources;

    static {
        try {
            _resources = ResourceBundle.getBundle("com.gardaria.jloox.layout.resources.Resources");
        } catch(MissingResourceException mre) {
            // A missing bundle is kept as null rather than failing class loading, so every get
            // then returns its default.
            _resources = null;
        }
    }

    private Resources()
    {
    }

    // get looks up the given key; if the key is not found, the specified default value is returned
    static String get(String key, String val)
    {
        try {
            // A missing key is caught the same way, so get never throws MissingResourceException.
            return _resources == null ? val : _resources.getString(key);
        } catch(MissingResourceException mre) {
            return val;
        }
    }
}
