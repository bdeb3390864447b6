// Part of the server stand-in (see SimulatedServer): the analytics server, which stores each log
// of events it gets under a name of its own.
package simulator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import dji.internal.analytics.DJIAnalyticsEngine;

/**
 * POST a JSON array of events (each with type, label, payload and time): stores it as a log and
 * answers {"logFile": its name}.
 */
public class AnalyticsEndpoint implements SimulatedServer.Endpoint {

    private static final Map<String, JsonArray> logs = new LinkedHashMap<>();

    public static synchronized JsonArray getLog(String name) {
        return logs.get(name);
    }

    @Override
    public String getPath() {
        return DJIAnalyticsEngine.PATH;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonElement body;
        try {
            body = new JsonParser().parse(new String(SimulatedServer.readBody(exchange), "UTF-8"));
        } catch (RuntimeException e) {
            body = null;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || body == null || !body.isJsonArray()) {
            SimulatedServer.reply(exchange, 400, "A POST of a JSON array of events is needed");
            return;
        }
        String name;
        synchronized (AnalyticsEndpoint.class) {
            name = "log-" + (logs.size() + 1);
            logs.put(name, body.getAsJsonArray());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("logFile", name);
        SimulatedServer.reply(exchange, 200, reply.toString());
    }
}
