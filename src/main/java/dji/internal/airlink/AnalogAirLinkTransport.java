/*
 * An empty subclass; everything it does comes from BaseComponent.
 */
package dji.internal.airlink;

import dji.sdk.base.BaseComponent;

public class AnalogAirLinkTransport extends BaseComponent {
}
