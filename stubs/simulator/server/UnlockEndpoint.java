// Part of the server stand-in (see SimulatedServer): the unlock server's unlock requests.
package simulator.server;

import com.dji.frame.util.StringUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import dji.pilot.flyunlimit.DJIFlyUnlimitManager;

/**
 * POST {"account", "token", "sn", "area_ids"}: unlocks the zones for the account and the flight
 * controller and answers the account's unlocks; refused without zones or flight controller.
 */
public class UnlockEndpoint implements SimulatedServer.Endpoint {

    @Override
    public String getPath() {
        return DJIFlyUnlimitManager.PATH_UNLOCK;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        DJIFlyUnlimitManager.Request request = FlyUnlimitServerState.readRequest(exchange);
        if (request == null) {
            return;
        }
        if (request.area_ids == null || request.area_ids.isEmpty() || StringUtil.isEmpty(request.sn)) {
            FlyUnlimitServerState.reply(exchange, 400, "No zones or no flight controller to unlock for", null);
        } else {
            FlyUnlimitServerState.reply(exchange, 0, "",
                    FlyUnlimitServerState.unlock(request.account, request.sn, request.area_ids));
        }
    }
}
