/*
 * Handheld controller component with no members; everything comes from BaseComponent.
 */
package dji.sdk.handheldcontroller;

import dji.sdk.base.BaseComponent;

public class OSMOHandheldController extends BaseComponent {
}
