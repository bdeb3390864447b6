package dji.sdksharedlib.extension;

/**
 * Null-safe conversions of cached values.
 */
public class a {

    /** An int, 0 for null or a non-number. */
    public static int a(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** A boolean, false for null or a non-boolean. */
    public static boolean b(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }

    /** A long, 0 for null or a non-number. */
    public static long e(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
