// Part of the server stand-in (see SimulatedServer): the app registration server, a licence check
// that always refuses.
package simulator.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * POST /register with the app's package and key: the licence check refuses every app, with the
 * reason for the request it got.
 */
public class RegistrationEndpoint implements SimulatedServer.Endpoint {

    @Override
    public String getPath() {
        return "/register";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            SimulatedServer.reply(exchange, 405, "Registration takes a POST");
            return;
        }
        Map<String, String> form = SimulatedServer.readForm(exchange);
        String key = form.get("key");
        String packageName = form.get("package");
        if (key == null || key.isEmpty()) {
            SimulatedServer.reply(exchange, 401, "No app key given for " + packageName);
        } else {
            SimulatedServer.reply(exchange, 403, "App key " + key + " holds no licence for " + packageName);
        }
    }
}
