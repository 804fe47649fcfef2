/*
 * Maps text keys to localized strings: setLocale selects a Properties table per locale, loading it
 * from the class path on first use into a per-instance cache, and getString looks keys up in the
 * selected table, marking missing ones instead of failing.
 */
package com.garmeza.mobilauto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The localized texts of the application. Each locale has a plain UTF-8 table of KEY=text lines
 * on the class path, /l10n/&lt;locale&gt;.properties (ru-UA, uk-UA, az-AZ). A table is read on first
 * use and kept, so switching back and forth between locales reads each file once.
 */
public class L10nResources {

    /**
     * The locale used when no stored or system locale matches a supported one.
     */
    public static String DEFAULT_LOCALE = "ru-UA";

    /**
     * Prefix of the text returned for a key that the current table lacks.
     */
    private static final String MISSING_PREFIX = "!!";

    private static final String RESOURCE_PATH = "/l10n/";
    private static final String RESOURCE_EXTENSION = ".properties";
    private static final String RESOURCE_ENCODING = "UTF-8";

    /**
     * Empty tables for missing files are cached too, so a locale without a file is not looked up
     * again.
     */
    private final Hashtable<String, Properties> tables = new Hashtable<String, Properties>();
    private Properties table = null;

    /**
     * Starts with the table of the given locale (null gives the default locale).
     */
    protected L10nResources(String locale) {
        setLocale(locale);
    }

    /**
     * A null locale gives the default locale.
     */
    public static L10nResources getL10nResources(String locale) {
        // Each call builds a new instance whose cache starts empty, so tables are shared only
        // within one instance.
        return new L10nResources(locale);
    }

    /**
     * Switches to the table of the given locale (null gives the default locale). A locale without
     * a table leaves every key missing.
     */
    public void setLocale(String locale) {
        // An empty locale is treated like null.
        if (Utilities.isStringEmpty(locale, true)) locale = DEFAULT_LOCALE;
        Properties properties = tables.get(locale);
        if (properties == null) {
            properties = loadTable(locale);
            tables.put(locale, properties);
        }
        table = properties;
    }

    /**
     * The text of the key in the current locale. A key that is not in the table comes back as
     * "!!" followed by the key, so that it shows up on screen.
     */
    public String getString(String key) {
        // A null key gives the empty string, not the "!!" marker.
        if (key == null) return "";
        String value = (table == null) ? null : table.getProperty(key);
        // For example a missing key OK comes back as "!!OK".
        return (value == null) ? (MISSING_PREFIX + key) : value;
    }

    /**
     * Reads /l10n/&lt;locale&gt;.properties as UTF-8. A missing or unreadable file gives an empty
     * table.
     */
    private static Properties loadTable(String locale) {
        Properties properties = new Properties();
        InputStream inputStream = L10nResources.class.getResourceAsStream(RESOURCE_PATH + locale + RESOURCE_EXTENSION);
        // A missing file gives the empty table; on a read error, whatever entries were loaded
        // before it stay.
        if (inputStream == null) return properties;
        try {
            properties.load(new InputStreamReader(inputStream, RESOURCE_ENCODING));
        } catch (IOException e) {
            Utilities.log("L10nResources: cannot read " + locale + ": " + e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                /*NOP*/
            }
        }
        return properties;
    }
}
