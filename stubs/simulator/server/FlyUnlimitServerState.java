// Part of the server stand-in (see SimulatedServer): the unlock server's own state, the zones that
// each account unlocked and the licences that each account holds.
package simulator.server;

import com.dji.frame.util.StringUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dji.internal.logics.whitelist.licenses.LicenseType;
import dji.pilot.flyunlimit.DJIFlyUnlimitManager;

/**
 * The unlock server's accounts. An unlock lasts {@value #UNLOCK_MILLIS} ms from the request and
 * also gives the flight controller it was asked for an area licence; circle licences are granted
 * outside the SDK (as a user applies for one on the web), through {@link #grantCircleLicense}.
 * Every account with a token is taken as signed in, the sign-in service being no part of this
 * server.
 */
public class FlyUnlimitServerState {

    public static final long UNLOCK_MILLIS = 3L * 24 * 3600 * 1000;

    private static final Map<String, List<DJIFlyUnlimitManager.UnlockRecord>> RECORDS = new HashMap<>();
    private static final Map<String, List<DJIFlyUnlimitManager.LicenseItem>> LICENSES = new HashMap<>();
    private static int nextLicenseId = 1;

    /**
     * Grants an account a licence to fly a flight controller in a circle, from now for a time.
     */
    public static synchronized void grantCircleLicense(String account, String sn, String name, double lat, double lng,
                                                       int radius, long durationMillis) {
        long now = System.currentTimeMillis();
        addLicense(account, LicenseType.CIRCLE_UNLOCK_AREA, -1, name, lat, lng, radius, now, now + durationMillis, sn);
    }

    /**
     * Forgets every account.
     */
    public static synchronized void clear() {
        RECORDS.clear();
        LICENSES.clear();
    }

    private static void addLicense(String account, LicenseType type, int areaId, String name, double lat, double lng,
                                   int radius, long begin, long end, String sn) {
        DJIFlyUnlimitManager.LicenseItem license = new DJIFlyUnlimitManager.LicenseItem();
        license.id = nextLicenseId++;
        license.type = type.value();
        license.area_id = areaId;
        license.name = name;
        license.lat = lat;
        license.lng = lng;
        license.radius = radius;
        license.begin_at = begin;
        license.end_at = end;
        license.sn = sn;
        listOf(LICENSES, account).add(license);
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String account) {
        List<T> list = map.get(account);
        if (list == null) {
            list = new ArrayList<>();
            map.put(account, list);
        }
        return list;
    }

    /**
     * Unlocks zones for an account and a flight controller; answers the account's unlocks.
     */
    static synchronized List<DJIFlyUnlimitManager.UnlockRecord> unlock(String account, String sn, List<Integer> areaIds) {
        long now = System.currentTimeMillis();
        for (Integer areaId : areaIds) {
            DJIFlyUnlimitManager.UnlockRecord record = new DJIFlyUnlimitManager.UnlockRecord();
            record.area_id = areaId;
            record.begin_at = now;
            record.end_at = now + UNLOCK_MILLIS;
            record.sn = sn;
            listOf(RECORDS, account).add(record);
            addLicense(account, LicenseType.AREA_UNLOCK, areaId, "", 0, 0, 0, record.begin_at, record.end_at, sn);
        }
        return records(account);
    }

    static synchronized List<DJIFlyUnlimitManager.UnlockRecord> records(String account) {
        return new ArrayList<>(listOf(RECORDS, account));
    }

    /**
     * The account's licences for one flight controller.
     */
    static synchronized List<DJIFlyUnlimitManager.LicenseItem> licenses(String account, String sn) {
        List<DJIFlyUnlimitManager.LicenseItem> found = new ArrayList<>();
        for (DJIFlyUnlimitManager.LicenseItem license : listOf(LICENSES, account)) {
            if (license.sn.equals(sn)) {
                found.add(license);
            }
        }
        return found;
    }

    /**
     * Reads a request; answers the token error and null when no account is signed in.
     */
    static DJIFlyUnlimitManager.Request readRequest(HttpExchange exchange) throws IOException {
        DJIFlyUnlimitManager.Request request = new Gson().fromJson(
                new String(SimulatedServer.readBody(exchange), "UTF-8"), DJIFlyUnlimitManager.Request.class);
        if (request == null || StringUtil.isEmpty(request.account) || StringUtil.isEmpty(request.token)) {
            reply(exchange, DJIFlyUnlimitManager.STATUS_TOKEN_ERROR, "Not signed in", null);
            return null;
        }
        return request;
    }

    static void reply(HttpExchange exchange, int status, String message, Object data) throws IOException {
        DJIFlyUnlimitManager.Reply<Object> reply = new DJIFlyUnlimitManager.Reply<>();
        reply.status = status;
        reply.message = message;
        reply.data = data;
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        SimulatedServer.reply(exchange, 200, new Gson().toJson(reply));
    }
}
