/*
 * Turns epoch milliseconds into text using a SimpleDateFormat pattern that the caller supplies.
 */
package dji.sdksharedlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * Formats a time in milliseconds with the pattern, in the device's time zone.
     */
    public static String format(long millis, String pattern) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between callers. Locale.US keeps month and day names in English whatever the device
        // locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
