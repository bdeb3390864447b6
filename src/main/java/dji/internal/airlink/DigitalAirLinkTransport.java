/*
 * Adds no members, so it behaves just as BaseComponent does.
 */
package dji.internal.airlink;

import dji.sdk.base.BaseComponent;

public class DigitalAirLinkTransport extends BaseComponent {
}
