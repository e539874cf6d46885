/*
 * A server's answer parsed: one key=value pair a line.
 */
package app.lobby;

import java.util.Hashtable;
import java.util.Vector;

public class Params {

    private Hashtable values = new Hashtable();

    public Params(String text) {
        Vector lines = split(text, '\n');
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return (String) values.get(key);
    }

    public int getInt(String key) {
        return Integer.parseInt(getString(key));
    }

    /**
     * Splits at every separator, so "a;" gives "a" and "". A null or empty text gives no parts.
     */
    public static Vector split(String text, char separator) {
        Vector parts = new Vector();
        if (text == null || text.length() == 0) {
            return parts;
        }
        int start = 0;
        for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        return parts;
    }
}
