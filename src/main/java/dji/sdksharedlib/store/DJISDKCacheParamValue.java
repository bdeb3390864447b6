/*
 * Wraps one cached object in a final reference. toString renders the wrapped object and gives the
 * text "null" when that object is null.
 */
package dji.sdksharedlib.store;

/**
 * A value held in the cache.
 */
public class DJISDKCacheParamValue {

    private final Object data;

    public DJISDKCacheParamValue(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
