/*
 * Keeps the Wi-Fi and long-range link components it is built with. Its own index starts at 0, as
 * BaseComponent sets it.
 */
package dji.sdk.airlink;

import dji.sdk.base.BaseComponent;

/**
 * The product's air link: a Wi-Fi link, or a long-range link (analog, digital or OcuSync).
 */
public class AirLink extends BaseComponent {

    private final BaseComponent wiFiLink;
    private final BaseComponent lbLink;

    public AirLink(BaseComponent wiFiLink, BaseComponent lbLink) {
        this.wiFiLink = wiFiLink;
        this.lbLink = lbLink;
    }
}
