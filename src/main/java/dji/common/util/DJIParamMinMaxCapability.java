/*
 * Number lets one class hold int or float ranges; the bounds are stored as given, nulls included,
 * and min is never checked against max.
 */
package dji.common.util;

/**
 * Whether a product supports a parameter, and the range of its values.
 */
public class DJIParamMinMaxCapability extends DJIParamCapability {

    private final Number min;
    private final Number max;

    public DJIParamMinMaxCapability(boolean isSupported, Number min, Number max) {
        super(isSupported);
        this.min = min;
        this.max = max;
    }

    public Number getMin() {
        return min;
    }

    public Number getMax() {
        return max;
    }
}
