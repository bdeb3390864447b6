/*
 * Declares nothing of its own; BaseComponent supplies all its behaviour.
 */
package dji.internal.airlink;

import dji.sdk.base.BaseComponent;

public class UsbWifiAirLinkTransport extends BaseComponent {
}
