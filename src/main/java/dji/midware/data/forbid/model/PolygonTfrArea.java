package dji.midware.data.forbid.model;

/**
 * A temporary flight restriction near the aircraft, as the polygon TFR server lists it.
 */
public class PolygonTfrArea extends FlyfrbAreaElement {
}
