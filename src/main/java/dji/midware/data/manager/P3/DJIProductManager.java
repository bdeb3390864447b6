/*
 * A stateless singleton that maps the platform type reported through DJIComponentManager to a
 * ProductType on every call: None to None, P3c to litchiC, and every other platform to Others.
 */
package dji.midware.data.manager.P3;

import dji.midware.component.DJIComponentManager;
import dji.midware.data.config.P3.ProductType;

/**
 * Answers the connected product's type, from the platform it reported.
 */
public class DJIProductManager {

    private static final DJIProductManager INSTANCE = new DJIProductManager();

    public static DJIProductManager getInstance() {
        return INSTANCE;
    }

    public ProductType getProductType() {
        // Nothing is cached, so the answer follows the platform as soon as the component manager
        // reports a new one.
        switch (DJIComponentManager.getInstance().getPlatformType()) {
            case None:
                return ProductType.None;
            case P3c:
                return ProductType.litchiC;
            default:
                return ProductType.Others;
        }
    }
}
