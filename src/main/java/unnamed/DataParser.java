/*
 * Base for the JSON parsers below: each subclass implements doParser, and callers go through
 * parser, which prints any exception and returns null instead. The list parsers rely on that null
 * to skip entries that fail.
 */
package unnamed;

import java.io.IOException;

import org.json.JSONException;

public abstract class DataParser<I, O>
{
    // formats a time in milliseconds as mm:ss
    public static String formTime(final int n) {
        final int n2 = n % 1000;
        // The remaining milliseconds are dropped and hours are not split out, so 83456 ms gives 83
        // s, printed as 01:23.
        final int n3 = n / 1000;
        return String.format("%02d:%02d", n3 / 60, n3 % 60);
    }
    
    // parses minutes, seconds and milliseconds separated by ':' or '.' into milliseconds
    public static int parseTime(final String s) {
        final String[] split = s.split(":|\\.");
        int i;
        // Empty segments from a leading or doubled separator are skipped. The third number is
        // added as plain milliseconds, so 01:23.456 gives 60000 + 23000 + 456 = 83456. Fewer than
        // three numbers runs past the array and throws.
        for (i = 0; split[i].equals(""); ++i) {}
        final int n = 0 + Integer.parseInt(split[i]) * 60 * 1000;
        ++i;
        for (; split[i].equals(""); ++i) {}
        final int n2 = n + Integer.parseInt(split[i]) * 1000;
        ++i;
        for (; split[i].equals(""); ++i) {}
        return Integer.parseInt(split[i]) + n2;
    }
    
    protected abstract O doParser(final I p0) throws IOException, JSONException;
    
    public O parser(final I o) {
        try {
            return this.doParser(o);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
