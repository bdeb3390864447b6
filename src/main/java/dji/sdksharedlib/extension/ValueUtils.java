/*
 * Converts cached Objects without cast errors. Numbers narrow through Number's own methods, so
 * toInt turns a Double 2.9 into 2 and wraps a Long above Integer.MAX_VALUE.
 */
package dji.sdksharedlib.extension;

/**
 * Null-safe conversions of cached values.
 */
public class ValueUtils {

    /** An int, 0 for null or a non-number. */
    public static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** A boolean, false for null or a non-boolean. */
    public static boolean toBoolean(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }

    /** A long, 0 for null or a non-number. */
    public static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
