package com.gardaria.jloox.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** H1: Resources collects properties required by com.gardaria.jloox.editor. If you want to use
 * com.gardaria.jloox.editor in a different language, or if you want to change 
 * some defaults (icons, menus, actions, etc.), have a look at
 * Resources.properties to see to which property keys you should provide values
 * and create a file ~/.JLooxMaker with the required values. This file will 
 * used instead of Resources.properties whenever the system searches for a
 * localized resource.
 */
final class Resources implements Constants {

    // H2: _resources contains property entries read from ResourceBundle
    private static ResourceBundle _resources;
    // H2: _optional contains property entries read from ResourceBundle
    private static ResourceBundle _optional;
    // H2: _user containes user specific property entries
    private static ResourceBundle _user;

    // H2: _user_file holds the File ~/.JLooxMaker
    private static File _user_file;

    // H2: _hash caches search results in a Hashtable
    private static Hashtable _hash = new Hashtable();

    // H2: resourcesClass caches the Class object of Resources
    static Class resourcesClass;

    // H2: _loader is the ClassLoader that loaded Resources
    private static ClassLoader _loader = (resourcesClass == null ? (resourcesClass = Resources.classForName("com.gardaria.jloox.editor.Resources")) : resourcesClass).getClassLoader();

    public static final String GEOMETRY_STR = "geometry";

    static {
        // Bundle names use dots, not slashes, so this resolves to
        // "com.gardaria.jloox.editor.resources.Resources" for the default locale.
        final String bundle_name = ("com/gardaria/jloox/editor".replace('/', '.') + ".resources.Resources");
        final Locale locale = Locale.getDefault();
        
        try {
            _resources = ResourceBundle.getBundle(bundle_name, locale);
        } catch(MissingResourceException mre) {
            System.err.println(bundle_name + ".properties not found");
            // Every lookup falls back to this base bundle, so the program stops with exit status 1
            // when it cannot be found.
            System.exit(1);
        }
        try {
            _optional = ResourceBundle.getBundle("JLooxMaker", locale);
        } catch(MissingResourceException mre) {
            // The optional "JLooxMaker" bundle may be absent from the class path; _get treats a
            // null bundle as one without entries.
            _optional = null;
        }

        try {
            _user_file = new File(System.getProperty("user.home") + File.separator + ".JLooxMaker");
            try {
                // A missing or unreadable ~/.JLooxMaker only leaves _user null; _user_file is kept
                // so later updates can create the file.
                _user = new PropertyResourceBundle(new FileInputStream(_user_file));
            } catch(Exception ignore) {
                _user = null;
            }
            // An existing read-only file disables all writes, while a file that does not exist yet
            // stays the write target.
            if(_user_file.exists() && !_user_file.canWrite())
                _user_file = null;
        } catch(Exception ignore) {
            _user = null;
            _user_file = null;
        }

        try {
            // A SecurityException is ignored so that restricted environments can still load this
            // class.
            System.setProperty("jlooxmaker.version", "3.0.0");
        } catch(SecurityException ignore) {
        }
    }

    // H2: Resources is not supposed to be instantiated
    private Resources() {
    };

    // H2: get looks up the given key in maintained PropertyResourceBundles
    public static String get(String key) {
        // The cache is checked first; it holds every value found before and every value set by
        // updateUserProperties. Beyond it the order is user file, optional bundle, base bundle,
        // and null when none has the key.
        String value = (String)_hash.get(key);
        if(value != null)
            return value;
        if((value = _get(key, _user)) != null)
            return value;
        else if((value = _get(key, _optional)) != null)
            return value;
        else
            return _get(key, _resources);
    }
    
    // H2: get looks up the given key in maintained PropertyResourceBundles
    // If key is not found, return the specified default value 
    public static String get(String key, String val) {
        String value = get(key);
        // A null from get means the key is in no bundle.
        if(value == null)
            return val;
        else 
            return value;
    }

    // H2: _get looks up the key in the given bundle and caches a found value
    private static String _get(String key, ResourceBundle bundle) {
        if(bundle == null)
            return null;
        String value = null;
        try {
            // getString throws for an absent key, which becomes null here. Only hits are cached,
            // so a miss is searched again on every call.
            value = bundle.getString(key);
            if(value != null)
                _hash.put(key, value);
        } catch(MissingResourceException ignore) {
            return null;
        }
        return value;
    }

    // H2: _getBufferedReader returns an open BufferedReader on file _user_file
    // in read mode. Null is returned if ~/.JLooxMaker could not be opened or created
    private static BufferedReader _getBufferedReader() {
        // A null _user_file disables writing. Each I/O failure in this class sets it to null, so
        // later updates do nothing for the rest of the session.
        if(_user_file == null)
            return null;
        if(!_user_file.exists()) {
            try {
                // The file is created empty so that the first update has something to read.
                _user_file.createNewFile();
            } catch(Exception e) {
                _user_file = null;
                return null;
            }
        }
        try {
            return new BufferedReader(new FileReader(_user_file));
        } catch(Exception e) {
            System.err.println("exception: " + e);
            _user_file = null;
            return null;
        }
    }

    // H2: getIcon loads an icon from the given resource path
    public static Icon getIcon(String resource) {
        try {
            // Any failure, including an unknown resource, yields null after a message on stderr.
            return new ImageIcon(getURL(resource));
        } catch(Exception e) {
            System.err.println("resource not found: (" + resource + ")");
            return null;
        }
    }

    // H2: getIconByKey wraps getIcon
    public static Icon getIconByKey(String key) {
        final String icon_path = get(key);
        if(icon_path != null) {
            return getIcon(icon_path);
        }
        return null;
    }

    // H2: getURL
    public static URL getURL(String resource) {
        if(resource == null)
            return null;
        try {
            // Resource paths are class loader relative with '/' separators, e.g.
            // "com/gardaria/jloox/editor/images/rotate.gif". The system loader is used when Resources
            // has no loader.
            return _loader != null ? _loader.getResource(resource) : ClassLoader.getSystemResource(resource);
        } catch(Exception e) {
            return null;
        }
    }

    // H2: getMessage
    public static String getMessage(String key, float percent) {
        // The number is formatted as a locale percentage, e.g. 0.25 becomes "25%" in an English
        // locale, and fills {0} of the message.
        return MessageFormat.format(get(key), NumberFormat.getPercentInstance().format(percent));
    }

    // H2: setBounds fixes the geometry of the given Component relatively to
    // the screen size. If key "geometry" is specified, its value determines
    // the coordinates of the given Component.
    public static void setBounds(Component comp) {
        final String loc = get(GEOMETRY_STR);
        if(loc != null) {
            try {
                // The format is "x y width height" separated by spaces, e.g. "10 20 640 480". A
                // fifth token or a non-number falls through to centering. With fewer tokens the
                // missing values stay 0, so "10 20" gives size 0 x 0.
                StringTokenizer st = new StringTokenizer(loc, " ");
                int[] val = new int[4];
                int i = 0;
                while(st.hasMoreTokens()) {
                    val[i++] = Integer.parseInt(st.nextToken());
                }
                comp.setLocation(val[0], val[1]);
                comp.setSize(val[2], val[3]);
                return;
            } catch(Exception e) {
                System.err.println("bad geometry entry: " + loc);
            }
        }
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension prefs = comp.getPreferredSize();
        // Only the location is set here. Example: screen 1280x1024 and preferred size 400x300
        // place the component at 440, 362.
        comp.setLocation(screen.width / 2 - prefs.width / 2, screen.height / 2 - prefs.height / 2);
    }

    // H2: removeUserProperty deletes a property previously defined by
    // updateUserProperties
    public static void removeUserProperty(String userkey) {
        BufferedReader in = _getBufferedReader();
        if(in == null)
            return;
        // The cache entry is dropped so that get asks the bundles again.
        _hash.remove(userkey);
        Vector buffer = new Vector();
        try {
            String s;
            while((s = in.readLine()) != null) {
                // The match is literal, so only lines that begin with exactly "key=" are dropped;
                // "key = value" is kept.
                if(s.startsWith(userkey + "="))
                    continue;
                buffer.addElement(s);
            }
        } catch(Exception e) {
            System.err.println("ex: " + e);
            _user_file = null;
            return;
        } finally {
            try {
                in.close();
            } catch(Exception ignore) {
            }
        }
        _writeBuffer(buffer);
    }

    /**
     * H2: updateUserProperties stores the given pair of user defined strings
     * into a buffer. The content of the buffer gets written to the file
     * ~/.JLooxMaker. Unless the value is unchanged, the file ~/.JLooxMaker is
     * updated, old property definitions getting overwritten.
     */
    public static void updateUserProperties(String userkey, String userval) {
        // An unchanged value, compared with the cache, skips the disk write.
        if(userval.equals(_hash.get(userkey)))
            return;
        _hash.remove(userkey);
        // The cache is updated before the file, so get returns the new value even if writing
        // fails.
        _hash.put(userkey, userval);
        final BufferedReader in = _getBufferedReader();
        if(in == null)
            return;
        final Vector buffer = new Vector();
        String s;
        boolean stored = false;
        final String entry = userkey + "=" + userval;
        try {
            while(true) {
                s = in.readLine();
                // A null line means end of file and falls into the block below, which appends the
                // entry if it was not stored yet.
                if(s != null && !s.startsWith(userkey + "=")) {
                    buffer.addElement(s);
                    continue;
                }
                // the new entry replaces the first old one, or is appended
                // at the end; further old entries are skipped
                if(!stored) {
                    stored = true;
                    buffer.addElement(entry);
                }
                if(s == null)
                    break;
            }
        } catch(Exception e) {
            System.err.println("ex: " + e);
            _user_file = null;
            return;
        } finally {
            try {
                in.close();
            } catch(Exception ignore) {
            }
        }
        _writeBuffer(buffer);
    }

    // H2: _writeBuffer writes the specified Vector back into ~/.JLooxMaker
    // through a temporary file in the same directory
    private static void _writeBuffer(Vector buffer) {
        File tf = null;
        BufferedWriter out;
        try {
            // The temporary file lives in the same directory so that renameTo stays on one file
            // system.
            tf = File.createTempFile("JLooxMaker", "tmp", _user_file.getParentFile());
            out = new BufferedWriter(new FileWriter(tf));
        } catch(Exception e) {
            System.err.println("exception: " + e);
            _user_file = null;
            if(tf != null) tf.delete();
            return;
        }
        final int n = buffer.size();
        try {
            for(int j = 0; j < n; j++) {
                String output = (String)buffer.elementAt(j);
                out.write(output, 0, output.length());
                out.newLine();
            }
        } catch(Exception e) {
        } finally {
            try {
                out.flush();
                out.close();
            } catch(Exception ignore) {
                _user_file = null;
            }
        }
        try {
            // The old file is deleted first because renameTo may refuse an existing target. If the
            // rename fails, the temporary file is removed.
            _user_file.delete();
            if(!tf.renameTo(_user_file)) {
                tf.delete();
            }
        } catch(Exception ignore) {
            _user_file = null;
        }
    }

    // H2: classForName
    // analog to the one defined in java.lang.Class 
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // The checked exception becomes an Error so this method can be used in a static field
            // initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
