/*
 * Holds a parsed server answer. generateRemoteData copies the uuid and encoded data, together with
 * the queried position, into a new PolygonTfrRemoteData, leaving its id at 0 and tfrs_info out.
 */
package dji.midware.data.forbid.model;

import java.util.List;

/**
 * The polygon TFR server's answer: the TFRs near a position, and the same as data for the
 * aircraft (Base64) with its uuid.
 */
public class PolygonTfrServerModel {
    public String uuid;
    public String tfrs_data;
    public List<PolygonTfrArea> tfrs_info;

    public PolygonTfrRemoteData generateRemoteData(double lat, double lng) {
        PolygonTfrRemoteData data = new PolygonTfrRemoteData();
        data.lat = lat;
        data.lng = lng;
        data.uuid = uuid;
        data.tfrs_data = tfrs_data;
        return data;
    }
}
