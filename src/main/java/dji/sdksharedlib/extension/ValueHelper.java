/*
 * Delegates to ValueUtils, so both classes return identical results for identical input.
 */
package dji.sdksharedlib.extension;

/**
 * Null-safe conversions of cached values.
 */
public class ValueHelper {

    /** A boolean, false for null or a non-boolean. */
    public static boolean toBoolean(Object value) {
        return ValueUtils.toBoolean(value);
    }
}
