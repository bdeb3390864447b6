/*
 * Holds one flag; DJIParamMinMaxCapability extends it with a range, so both can be handled as this
 * type.
 */
package dji.common.util;

/**
 * Whether a product supports a parameter.
 */
public class DJIParamCapability {

    private final boolean isSupported;

    public DJIParamCapability(boolean isSupported) {
        this.isSupported = isSupported;
    }

    public boolean isSupported() {
        return isSupported;
    }
}
