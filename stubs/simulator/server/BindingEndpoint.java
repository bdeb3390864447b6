// Part of the server stand-in (see SimulatedServer): the real-name binding server. It keeps which
// aircraft (by serial number) are bound to a user's account, with the account's phone number, and
// the last location and state each phone reported for them.
package simulator.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dji.sdk.realname.aircraftbinding.ServerBindingClient;

/**
 * POST {@code .../reset} with sn: unbinds the aircraft. POST {@code .../sync} with sn, latitude,
 * longitude and state: keeps the report and answers the aircraft's binding, {"state", "phoneNum"}
 * (BOUND with the phone number, or UNBOUND).
 */
public class BindingEndpoint implements SimulatedServer.Endpoint {

    private static final Map<String, String> boundPhones = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> reports = new ConcurrentHashMap<>();

    /**
     * The owner binds an aircraft to the account with this phone number (on the binding website).
     */
    public static void bind(String serialNumber, String phoneNum) {
        boundPhones.put(serialNumber, phoneNum);
    }

    public static boolean isBound(String serialNumber) {
        return boundPhones.containsKey(serialNumber);
    }

    /**
     * The last sync request for an aircraft (sn, latitude, longitude, state), or null.
     */
    public static Map<String, String> getLastReport(String serialNumber) {
        return reports.get(serialNumber);
    }

    @Override
    public String getPath() {
        return ServerBindingClient.PATH;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = SimulatedServer.readForm(exchange);
        String sn = form.get("sn");
        if (!"POST".equals(exchange.getRequestMethod()) || sn == null || sn.isEmpty()) {
            SimulatedServer.reply(exchange, 400, "A POST with the aircraft's sn is needed");
            return;
        }
        if (path.equals(ServerBindingClient.PATH_RESET)) {
            boundPhones.remove(sn);
        } else if (path.equals(ServerBindingClient.PATH_SYNC)) {
            reports.put(sn, form);
        } else {
            SimulatedServer.reply(exchange, 404, "No such binding request");
            return;
        }
        String phone = boundPhones.get(sn);
        JsonObject reply = new JsonObject();
        reply.addProperty("state", phone != null ? "BOUND" : "UNBOUND");
        reply.addProperty("phoneNum", phone != null ? phone : "");
        SimulatedServer.reply(exchange, 200, reply.toString());
    }
}
