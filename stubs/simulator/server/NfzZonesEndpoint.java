// Part of the server stand-in (see SimulatedServer): the zone data servers (the AirMap one, which
// takes the key the parameters server gave, and the own one, which takes none).
package simulator.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * GET ?data_version&version&lat&lng&country&os&appVersion&timestamp&signature&datasource: the
 * zones of the data source near the position, as {"release_limits": [...]}; 401 without the key,
 * 400 for a timestamp that is not digits, 403 for a bad signature.
 */
public class NfzZonesEndpoint implements SimulatedServer.Endpoint {
    private final boolean own;
    private final String key = FlyZoneDataState.NFZ_KEY;

    public NfzZonesEndpoint(boolean own) {
        this.own = own;
    }

    @Override
    public String getPath() {
        return own ? "/nfz/own/zones" : "/nfz/zones";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!own && !FlyZoneDataState.API_KEY.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
            SimulatedServer.reply(exchange, 401, "API key required");
            return;
        }
        Map<String, String> query = SimulatedServer.readForm(exchange);
        if (!query.get("timestamp").matches("[0-9]+")) {
            SimulatedServer.reply(exchange, 400, "bad timestamp");
            return;
        }
        String expected = FlyZoneDataState.sign(query.get("lat") + query.get("lng") + query.get("country") + query.get("os") + query.get("appVersion")
                + query.get("data_version") + query.get("timestamp") + query.get("datasource"), key);
        if (!expected.equals(query.get("signature"))) {
            SimulatedServer.reply(exchange, 403, "bad signature");
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("release_limits", FlyZoneDataState.zonesNear(query.get("datasource"),
                Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))));
        SimulatedServer.reply(exchange, 200, new Gson().toJson(result));
    }
}
