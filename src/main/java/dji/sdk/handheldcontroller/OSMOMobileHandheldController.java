/*
 * Declares nothing beyond BaseComponent; all of its behavior is inherited from there.
 */
package dji.sdk.handheldcontroller;

import dji.sdk.base.BaseComponent;

public class OSMOMobileHandheldController extends BaseComponent {
}
