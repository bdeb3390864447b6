// Part of the server stand-in (see SimulatedServer): the unlock server's list of the zones that the
// signed-in account unlocked.
package simulator.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import dji.pilot.flyunlimit.DJIFlyUnlimitManager;

/**
 * POST {"account", "token"}: the account's unlocks, of every flight controller.
 */
public class UnlockListEndpoint implements SimulatedServer.Endpoint {

    @Override
    public String getPath() {
        return DJIFlyUnlimitManager.PATH_UNLOCK_LIST;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        DJIFlyUnlimitManager.Request request = FlyUnlimitServerState.readRequest(exchange);
        if (request != null) {
            FlyUnlimitServerState.reply(exchange, 0, "", FlyUnlimitServerState.records(request.account));
        }
    }
}
