// Part of the server stand-in (see SimulatedServer): the polygon TFR server.
package simulator.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dji.midware.data.forbid.model.PolygonTfrArea;
import dji.midware.data.forbid.model.PolygonTfrServerModel;

/**
 * GET ?latitude&longitude&timestamp&signature: the TFRs near the position (tfrs_info), and the
 * same for the aircraft (tfrs_data, Base64 of "uuid\n" and their JSON) with the uuid of their
 * content; {"status": 403} for a bad signature.
 */
public class PolygonTfrEndpoint implements SimulatedServer.Endpoint {
    private final String key = FlyZoneDataState.TFR_KEY;

    @Override
    public String getPath() {
        return "/nfz/tfrs";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = SimulatedServer.readForm(exchange);
        String expected = FlyZoneDataState.sign(query.get("latitude") + query.get("longitude") + query.get("timestamp"), key);
        if (!expected.equals(query.get("signature"))) {
            SimulatedServer.reply(exchange, 200, "{\"status\":403}");
            return;
        }
        List<PolygonTfrArea> tfrs = FlyZoneDataState.tfrsNear(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")));
        String json = new Gson().toJson(tfrs);
        PolygonTfrServerModel model = new PolygonTfrServerModel();
        model.uuid = UUID.nameUUIDFromBytes(json.getBytes(StandardCharsets.UTF_8)).toString();
        model.tfrs_data = Base64.getEncoder().encodeToString((model.uuid + "\n" + json).getBytes(StandardCharsets.UTF_8));
        model.tfrs_info = tfrs;
        SimulatedServer.reply(exchange, 200, new Gson().toJson(model));
    }
}
