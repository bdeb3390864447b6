// Part of the server stand-in (see SimulatedServer): the unlock server's licences of the signed-in
// account.
package simulator.server;

import com.dji.frame.util.StringUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import dji.pilot.flyunlimit.DJIFlyUnlimitManager;

/**
 * POST {"account", "token", "sn"}: the account's licences for that flight controller.
 */
public class LicensesEndpoint implements SimulatedServer.Endpoint {

    @Override
    public String getPath() {
        return DJIFlyUnlimitManager.PATH_LICENSES;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        DJIFlyUnlimitManager.Request request = FlyUnlimitServerState.readRequest(exchange);
        if (request == null) {
            return;
        }
        if (StringUtil.isEmpty(request.sn)) {
            FlyUnlimitServerState.reply(exchange, 400, "No flight controller", null);
        } else {
            FlyUnlimitServerState.reply(exchange, 0, "", FlyUnlimitServerState.licenses(request.account, request.sn));
        }
    }
}
