package app.util;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Dump for properties.
 */
abstract public class PropertyDumper {

    private static final String loggerFqcn = ClientComms.class.getName();
    /**
     * Falls back to "\n" when the system property is not set.
     */
    private static final String lineSeparator =
            System.getProperty("line.separator", "\n");

    /**
     * Format properties to string with a header line, one {@code key:  value} line per
     * property and a footer line.
     * @param properties properties to format
     * @param header title, header
     * @return formatted properties
     */
    public static String formatProperties(
            Properties properties, String header) {

        StringBuffer buf = new StringBuffer();
        // propertyNames() also lists keys from a defaults list, but get() reads only this table,
        // so those keys print as null. A non-String key makes the cast throw ClassCastException.
        Enumeration<?> list = properties.propertyNames();
        buf.append(lineSeparator +
                "==============" + " " + header + " " + "==============" +
                lineSeparator);
        while (list.hasMoreElements()) {
            String name = (String) list.nextElement();
            // Enumeration order is hash order, not sorted. Names of 28 characters or more are not
            // padded, so their values do not line up.
            buf.append(padRight(name, 28, ' ') + ":  " + properties.get(name) + lineSeparator);
        }
        buf.append("==========================================" + lineSeparator);

        return buf.toString();
    }

    /**
     * Pads at right with character and resulting string with specified length
     * will be returned.
     */
    public static String padRight(String origString, int length, char pad) {
        // The string is returned as is when it is already long enough. A null origString throws
        // NullPointerException.
        if (origString.length() >= length) {
            return origString;
        }

        StringBuffer padstr = new StringBuffer(length);

        padstr.append(origString);
        // Appends length - origString.length() pad characters; padding "abc" to 6 adds 3.
        for (length -= origString.length(); --length >= 0;) {
            padstr.append(pad);
        }

        return padstr.toString();
    }
}
