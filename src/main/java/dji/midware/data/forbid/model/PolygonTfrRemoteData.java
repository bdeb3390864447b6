/*
 * A plain record that pairs a query position with the server's uuid and encoded data;
 * PolygonTfrServerModel.generateRemoteData builds it.
 */
package dji.midware.data.forbid.model;

/**
 * The polygon TFR data fetched for a position: its uuid and the data for the aircraft (Base64).
 */
public class PolygonTfrRemoteData {
    public int id;
    public double lat;
    public double lng;
    public String uuid;
    public String tfrs_data;
}
