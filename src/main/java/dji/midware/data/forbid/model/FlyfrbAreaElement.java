/*
 * Adapts FlyForbidElement to the two row interfaces: the centre getters read lat and lng, and
 * handleNullField turns a null name or sub_areas into an empty string, which getFlyfrbPolygonItems
 * still reads as no sub-areas.
 */
package dji.midware.data.forbid.model;

/**
 * A zone row of the polygon databases, placed by its centre.
 */
public abstract class FlyfrbAreaElement extends FlyForbidElement implements IFlyfrbAreaTable, IFlyfrbBaseDb {

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLng() {
        return lng;
    }

    @Override
    public void handleNullField() {
        if (name == null) {
            name = "";
        }
        if (sub_areas == null) {
            sub_areas = "";
        }
    }
}
