// Part of the server stand-in (see SimulatedServer): the feature-flag server, which holds the SDK's
// dynamic flags: silent mode (off at first) and the phone number for silent-mode bindings.
package simulator.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import dji.internal.logics.FeatureFlagLogic;

/**
 * GET: the flags, {"silentMode", "phoneNum"}.
 */
public class FeatureFlagsEndpoint implements SimulatedServer.Endpoint {

    private static volatile boolean silentMode;
    private static volatile String phoneNum = "";

    public static void setFlags(boolean silentMode, String phoneNum) {
        FeatureFlagsEndpoint.silentMode = silentMode;
        FeatureFlagsEndpoint.phoneNum = phoneNum == null ? "" : phoneNum;
    }

    @Override
    public String getPath() {
        return FeatureFlagLogic.PATH;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject flags = new JsonObject();
        flags.addProperty("silentMode", silentMode);
        flags.addProperty("phoneNum", phoneNum);
        SimulatedServer.reply(exchange, 200, flags.toString());
    }
}
