/*
 * A plain data holder filled from a server reply. Its fields keep the reply's snake_case names,
 * such as url_key, so a JSON mapper can fill them by name.
 */
package dji.pilot.flyunlimit.jsonbean;

/**
 * The fly-zone parameters of a position: which data source (type) and country apply, with the
 * key of the source's server. signature signs status, time, country, type, url_key and url.
 */
public class DJINoFlyZoneParamsResult {
    public int status;
    public long time;
    public String country;
    public String type;
    public String url_key;
    public String url;
    public String mark;
    public String signature;
}
