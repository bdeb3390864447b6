// Part of the server stand-in (see SimulatedServer): the GEO zone data sync server, which offers
// the zone data files that are newer than the app's.
package simulator.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import dji.internal.geo.sync.SyncApiResult;
import dji.internal.geo.sync.SyncFileInformationItem;

/**
 * POST airmap_filename, airmap_uuid, dji_filename, dji_uuid, os, timestamp, signature: status 1
 * (AirMap), 2 (DJI) or 3 (both) with the file of each source whose uuid differs from the app's,
 * 0 for none; 403 for a bad signature.
 */
public class GeoSyncEndpoint implements SimulatedServer.Endpoint {
    private final String key = FlyZoneDataState.GEO_KEY;

    @Override
    public String getPath() {
        return "/geo/sync";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = SimulatedServer.readForm(exchange);
        String expected = FlyZoneDataState.sign(form.get("airmap_filename") + form.get("dji_filename") + form.get("airmap_uuid")
                + form.get("dji_uuid") + form.get("timestamp"), key);
        if (!expected.equals(form.get("signature"))) {
            SimulatedServer.reply(exchange, 403, "bad signature");
            return;
        }
        SyncApiResult result = new SyncApiResult();
        result.airmap = newer(FlyZoneDataState.AIRMAP, form.get("airmap_uuid"));
        result.dji = newer(FlyZoneDataState.DJI, form.get("dji_uuid"));
        result.status = (result.airmap != null ? 1 : 0) | (result.dji != null ? 2 : 0);
        SimulatedServer.reply(exchange, 200, new Gson().toJson(result));
    }

    private static SyncFileInformationItem newer(String source, String appUuid) throws IOException {
        String[] file = FlyZoneDataState.dataFile(source);
        if (file == null || file[1].equals(appUuid)) {
            return null;
        }
        SyncFileInformationItem item = new SyncFileInformationItem(GeoFilesEndpoint.url(file[0]), file[0]);
        item.uuid = file[1];
        return item;
    }
}
