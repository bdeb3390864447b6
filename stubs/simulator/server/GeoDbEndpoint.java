// Part of the server stand-in (see SimulatedServer): the polygon database update servers: the
// check of the SDK's database version, and the zone record of a version.
package simulator.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import dji.internal.geo.sync.Sync1860ApiResult;
import dji.pilot.flyforbid.zone.ZoneRecord;

/**
 * /geo/db, GET ?version&timestamp&signature: status 0 with the download url of the newest
 * database when it is newer than the version, 1 when not, 400 for a bad signature, 101 without a
 * version, 503 while the servers are made to fail. /geo/record, GET ?version: the zone record of that version, status 0 (out of date,
 * with the url) or 1.
 */
public class GeoDbEndpoint implements SimulatedServer.Endpoint {
    private final boolean record;
    private final String key = FlyZoneDataState.DB_SIGN_KEY;

    public GeoDbEndpoint(boolean record) {
        this.record = record;
    }

    @Override
    public String getPath() {
        return record ? "/geo/record" : "/geo/db";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = SimulatedServer.readForm(exchange);
        String version = query.get("version");
        String newest = FlyZoneDataState.getDbVersion();
        boolean outOfDate = version != null && newest != null && FlyZoneDataState.compareVersions(version, newest) < 0;
        String url = outOfDate ? GeoFilesEndpoint.url(FlyZoneDataState.getDbFileName()) : null;
        if (record) {
            ZoneRecord zone = new ZoneRecord();
            zone.status = outOfDate ? 0 : 1;
            zone.url = url;
            zone.title = "Fly-zone database " + (newest == null ? version : newest);
            zone.timestamp = System.currentTimeMillis();
            SimulatedServer.reply(exchange, 200, new Gson().toJson(zone));
            return;
        }
        if (!FlyZoneDataState.takeDbCheck()) {
            SimulatedServer.reply(exchange, 503, "unavailable");
            return;
        }
        Sync1860ApiResult result = new Sync1860ApiResult();
        if (version == null || query.get("timestamp") == null) {
            result.status = 101;
        } else if (!FlyZoneDataState.sign(version + query.get("timestamp"), key).equals(query.get("signature"))) {
            result.status = 400;
        } else {
            result.status = outOfDate ? 0 : 1;
            result.url = url;
        }
        SimulatedServer.reply(exchange, 200, new Gson().toJson(result));
    }
}
