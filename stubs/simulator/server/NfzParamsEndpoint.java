// Part of the server stand-in (see SimulatedServer): the no-fly-zone parameters server, which says
// which zone data source applies at a position.
package simulator.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import dji.pilot.flyunlimit.jsonbean.DJINoFlyZoneParamsResult;

/**
 * GET ?lat&lng&country&os&appVersion&timestamp&signature: in the United States the AirMap source,
 * elsewhere the DJI one, with the key of the zone server, signed; status 403 for a bad signature;
 * marked expired below the servers' least app version.
 */
public class NfzParamsEndpoint implements SimulatedServer.Endpoint {
    /** The key this server signs with (made with the server, before the SDK reads it). */
    private final String key = FlyZoneDataState.NFZ_KEY;

    @Override
    public String getPath() {
        return "/nfz/params";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = SimulatedServer.readForm(exchange);
        DJINoFlyZoneParamsResult result = new DJINoFlyZoneParamsResult();
        result.time = System.currentTimeMillis();
        String expected = FlyZoneDataState.sign(query.get("lat") + query.get("lng") + query.get("country") + query.get("os")
                + query.get("appVersion") + query.get("timestamp"), key);
        if (!expected.equals(query.get("signature"))) {
            result.status = 403;
        } else {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            boolean us = lat > 24 && lat < 50 && lng > -125 && lng < -66;
            result.status = 200;
            result.country = us ? "US" : "Global";
            result.type = us ? FlyZoneDataState.AIRMAP : FlyZoneDataState.DJI;
            result.url_key = FlyZoneDataState.API_KEY;
            result.url = System.getProperty(SimulatedServer.SERVER) + "/nfz/zones";
            if (FlyZoneDataState.compareVersions(query.get("appVersion"), FlyZoneDataState.getMinAppVersion()) < 0) {
                result.mark = "expired";
            }
        }
        result.signature = FlyZoneDataState.sign(String.format(Locale.US, "%d%d%s%s%s%s", result.status, result.time, result.country,
                result.type, result.url_key, result.url), key);
        SimulatedServer.reply(exchange, 200, new Gson().toJson(result));
    }
}
