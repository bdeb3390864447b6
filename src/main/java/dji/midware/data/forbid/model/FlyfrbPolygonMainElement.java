package dji.midware.data.forbid.model;

/**
 * A zone of the main polygon database.
 */
public class FlyfrbPolygonMainElement extends FlyfrbAreaElement {
}
