/*
 * Static lookup of strings and images shared by the whole package. A key set at run time wins over
 * the bundle, and the bundle over the caller's fallback; the bundle is looked up once, when the
 * class loads.
 */
package com.gardaria.jloox;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The resources of jLoox: values set with Lx.setResource, then the optional bundle
 * com.gardaria.jloox.resources.Resources, then the caller's default.
 */
final class Resources
{
    private static final Hashtable _values = new Hashtable();
    private static ResourceBundle _resources;

    static {
        try {
            // A missing bundle is not an error: _resources stays null and get returns the caller's
            // default for every key not set.
            _resources = ResourceBundle.getBundle("com.gardaria.jloox.resources.Resources");
        } catch(MissingResourceException mre) {
            _resources = null;
        }
    }

    private Resources()
    {
    }

    static String get(String key, String val)
    {
        String value = (String)_values.get(key);
        if(value != null)
            return value;
        try {
            // A bundle lacking the key throws MissingResourceException, caught below so the
            // default is returned.
            return _resources == null ? val : _resources.getString(key);
        } catch(MissingResourceException mre) {
            return val;
        }
    }

    static void set(String key, String value)
    {
        // Setting null removes the override, so get falls back to the bundle again; a Hashtable
        // cannot hold a null value.
        if(value == null)
            _values.remove(key);
        else
            _values.put(key, value);
    }

    /** Loads the image at the class path <code>path</code>; throws if there is none. */
    static Image getImage(String path)
    {
        // Resolved by the class loader, so the path is taken from the class-path root.
        URL url = Resources.class.getClassLoader().getResource(path);
        if(url == null)
            throw new MissingResourceException(path + " not found", Resources.class.getName(), path);
        return Toolkit.getDefaultToolkit().getImage(url);
    }
}
