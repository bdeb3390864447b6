// Part of the server stand-in (see SimulatedServer): the download server of the zone data files
// and polygon databases.
package simulator.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;

/**
 * GET /geo/files/NAME, whole or from "Range: bytes=N-" (206); 416 when N is past the end, 404
 * for an unknown file.
 */
public class GeoFilesEndpoint implements SimulatedServer.Endpoint {
    private static final String PATH = "/geo/files/";

    static String url(String name) {
        return System.getProperty(SimulatedServer.SERVER) + PATH + name;
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] file = FlyZoneDataState.getFile(exchange.getRequestURI().getPath().substring(PATH.length()));
        if (file == null) {
            SimulatedServer.reply(exchange, 404, "no such file");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            SimulatedServer.reply(exchange, 200, file);
            return;
        }
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= file.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            SimulatedServer.reply(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        SimulatedServer.reply(exchange, 206, Arrays.copyOfRange(file, from, file.length));
    }
}
