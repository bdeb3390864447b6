package dji.sdk.battery;

import dji.sdk.base.BaseComponent;

/**
 * A battery of the product; products with several batteries number them by index.
 */
public class Battery extends BaseComponent {
}
