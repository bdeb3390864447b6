/*
 * An air-link component that adds nothing to BaseComponent's behaviour.
 */
package dji.sdk.airlink;

import dji.sdk.base.BaseComponent;

public class OcuSyncLink extends BaseComponent {
}
