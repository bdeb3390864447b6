/*
 * Each public callback method starts its own thread and builds a Request from the signed-in
 * account, its token and the flight controller's serial number. It sends the request through post,
 * which throws a ServerException for every kind of failure. Replies to the unlock list and to
 * unlock requests are saved through keepRecords before the callback runs, so the zone database
 * follows the server. newItem names list items from the local zone tables. Callbacks run on the
 * worker thread, and the API key is a static value shared by all callers.
 */
package dji.pilot.flyunlimit;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dji.internal.geofeature.flyforbid.Utils;
import dji.internal.util.FlyZoneUtil;
import dji.midware.common.FlightControllerInfo;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.UnlimitAreaRecordElement;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyForbidElementAirMap;
import dji.pilot.flyunlimit.callback.UnlockCallback;
import dji.pilot.flyunlimit.callback.UnlockListCallback;
import dji.pilot.flyunlimit.jsonbean.SDKUnlockListItem;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.util.DateFormatUtil;
import dji.thirdparty.afinal.FinalDb;

/**
 * The client of the unlock server: the zones that the signed-in account unlocked, unlock
 * requests, and the account's licences. It keeps the server's unlock records in the zone
 * database, for use offline, and the API key of the zone-data server.
 */
public class DJIFlyUnlimitManager {

    public static final String PATH_UNLOCK_LIST = "/flyunlimit/list";
    public static final String PATH_UNLOCK = "/flyunlimit/unlock";
    public static final String PATH_LICENSES = "/flyunlimit/licenses";
    /** The reply status of a refused account or token. */
    public static final int STATUS_TOKEN_ERROR = 401;
    /**
     * The pattern DateFormatUtil uses to turn the begin_at and end_at milliseconds into the text
     * of each SDKUnlockListItem.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final DJIFlyUnlimitManager INSTANCE = new DJIFlyUnlimitManager();
    /**
     * Volatile, so a key saved on one thread is seen by the others. It starts empty and never
     * holds null, because saveApiKey turns null into an empty string.
     */
    private static volatile String apiKey = "";

    /** A request to the unlock server. */
    public static class Request {
        public String account;
        public String token;
        public String sn;
        /**
         * Only unlock requests fill this; other requests leave it null, and Gson leaves null
         * fields out of the JSON by default.
         */
        public List<Integer> area_ids;
    }

    /** The unlock server's reply: status 0 with the data, or another status with a message. */
    public static class Reply<T> {
        public int status;
        public String message;
        /**
         * A null data field makes post fail even when status is 0.
         */
        public T data;
    }

    /** An unlock of a zone, in milliseconds, for a flight controller. */
    public static class UnlockRecord {
        public int area_id;
        public long begin_at;
        public long end_at;
        public String sn;
    }

    /** A licence as the server sends it; type is a LicenseType value. */
    public static class LicenseItem {
        public int id;
        public int type;
        public int area_id;
        public String name;
        public double lat;
        public double lng;
        public int radius;
        public long begin_at;
        public long end_at;
        public String sn;
    }

    /** A failed request: no server, an HTTP error, or a reply status other than 0. */
    public static class ServerException extends IOException {
        /**
         * Three sources: 0 when no server is set or the reply is empty, the HTTP code when the
         * answer is not 200, and otherwise the reply's own status.
         */
        public final int status;

        public ServerException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static DJIFlyUnlimitManager getInstance() {
        return INSTANCE;
    }

    public static void saveApiKey(String key) {
        // Null is stored as an empty string.
        apiKey = key == null ? "" : key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /**
     * The zones that the signed-in account unlocked; they replace the account's records kept in
     * the zone database.
     */
    public void getUnlockAreaList(final UnlockListCallback callback) {
        // A new thread is used because post blocks on the network, so the callback is called on
        // that thread too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<UnlockRecord> records = post(PATH_UNLOCK_LIST, newRequest(null),
                            new TypeToken<Reply<List<UnlockRecord>>>() {
                            }.getType());
                    // Records are saved before the callback, so readers of the zone database see
                    // them by the time success is reported. A failure in post skips both the save
                    // and the list.
                    keepRecords(records);
                    List<SDKUnlockListItem> items = new ArrayList<>();
                    for (UnlockRecord record : records) {
                        items.add(newItem(record.area_id, record.begin_at, record.end_at, record.sn));
                    }
                    callback.onSDKResultSuccess(items);
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The signed-in account's licences for the connected flight controller; a circle licence has
     * the area id -1.
     */
    public void fetchUnlockLicenseFromServer(final UnlockListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SDKUnlockListItem> items = new ArrayList<>();
                    // Reads the account and token itself, so the licences belong to the signed-in
                    // user. The server's name is used only when the local zone data gives none, as
                    // for a circle licence with area id -1.
                    for (LicenseItem license : fetchLicenses(Utils.getUserAccount(), Utils.getUserToken())) {
                        SDKUnlockListItem item = newItem(license.area_id, license.begin_at, license.end_at, license.sn);
                        // newItem never returns a null name, so isEmpty can be called directly.
                        if (item.name.isEmpty() && license.name != null) {
                            item.name = license.name;
                        }
                        items.add(item);
                    }
                    callback.onSDKResultSuccess(items);
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Asks the server to unlock zones for the signed-in account and the connected flight
     * controller; the account's records that it answers are kept.
     */
    public void unlockAreas(final ArrayList<Integer> areaIds, final UnlockCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = newRequest(null);
                    // The ids go only into this request, and the list is sent as given, even when
                    // empty.
                    request.area_ids = areaIds;
                    List<UnlockRecord> records = post(PATH_UNLOCK, request, new TypeToken<Reply<List<UnlockRecord>>>() {
                    }.getType());
                    // The records in the reply are saved before onSuccess is called.
                    keepRecords(records);
                    callback.onSuccess();
                } catch (IOException e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The licences of an account for the connected flight controller, from the server.
     */
    public List<LicenseItem> fetchLicenses(String account, String token) throws IOException {
        // Blocks on the caller's thread, unlike the callback methods. The given token replaces the
        // signed-in token that newRequest puts in.
        Request request = newRequest(account);
        request.token = token;
        return post(PATH_LICENSES, request, new TypeToken<Reply<List<LicenseItem>>>() {
        }.getType());
    }

    private Request newRequest(String account) {
        Request request = new Request();
        // A null account means the signed-in one. The token here always comes from the signed-in
        // user.
        request.account = account != null ? account : Utils.getUserAccount();
        request.token = Utils.getUserToken();
        request.sn = FlightControllerInfo.getSerialNumber();
        return request;
    }

    private void keepRecords(List<UnlockRecord> records) {
        List<UnlimitAreaRecordElement> elements = new ArrayList<>();
        for (UnlockRecord record : records) {
            UnlimitAreaRecordElement element = new UnlimitAreaRecordElement();
            element.area_id = record.area_id;
            element.begin_at = record.begin_at;
            element.end_at = record.end_at;
            element.sn = record.sn;
            elements.add(element);
        }
        // Every record is saved under the signed-in account, whatever sn it carries. An empty list
        // is passed on as well.
        DJIFlyForbidController.getInstance().saveUnlimitAreaRecordElements(Utils.getUserAccount(), elements);
    }

    /**
     * An item with the name and category of the zone, where the local zone data has it.
     */
    private SDKUnlockListItem newItem(int areaId, long beginAt, long endAt, String sn) {
        SDKUnlockListItem item = new SDKUnlockListItem(areaId, DateFormatUtil.format(beginAt, TIME_FORMAT),
                DateFormatUtil.format(endAt, TIME_FORMAT), "", sn == null ? "" : sn, Utils.getUserAccount());
        // An id of -1 has no zone to look up, so the name stays empty unless the caller fills it
        // in.
        if (areaId != -1) {
            FinalDb db = DJIFlyForbidController.getInstance().getDb();
            // Only the first matching row is used for the name and the category.
            List<FlyForbidElementAirMap> geoZones = db.findAllByWhere(FlyForbidElementAirMap.class, "area_id=" + areaId);
            if (geoZones != null && !geoZones.isEmpty()) {
                item.name = geoZones.get(0).name;
                item.level = geoZones.get(0).level;
            } else {
                // The own zone data is read only when the GEO data lacks the zone.
                List<FlyForbidElement> zones = db.findAllByWhere(FlyForbidElement.class, "area_id=" + areaId);
                if (zones != null && !zones.isEmpty()) {
                    item.name = zones.get(0).name;
                    item.level = zones.get(0).level;
                }
            }
        }
        // Covers a zone row whose name is null, so callers can test item.name.isEmpty().
        if (item.name == null) {
            item.name = "";
        }
        return item;
    }

    /**
     * Posts a JSON request to the unlock server and answers the reply's data.
     */
    private static <T> T post(String path, Object request, Type replyType) throws IOException {
        // The base address comes from a system property keyed by DJISDKManager.SERVER. If it is
        // unset, the request fails with status 0 before any connection is opened.
        String base = System.getProperty(DJISDKManager.SERVER);
        if (base == null) {
            throw new ServerException(0, "No server");
        }
        // The path is appended to the base, giving for example base + "/flyunlimit/list".
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            // Ten-second limits on connecting and reading. A timeout reaches the callbacks as an
            // IOException message.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
            // Closing the stream ends the JSON body before the response code is read.
            out.close();
            int code = connection.getResponseCode();
            // Any code other than 200, such as 401 for a refused token, fails with that code as
            // the status.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ServerException(code, "HTTP " + code);
            }
            String body = new String(FlyZoneUtil.inputStream2Bytes(connection.getInputStream()), StandardCharsets.UTF_8);
            // The TypeToken type lets Gson build Reply with the right data type, for example a
            // list of UnlockRecord.
            Reply<T> reply = new Gson().fromJson(body, replyType);
            // Three failures share this path: no reply (status 0, "Empty reply"), a nonzero status
            // with the server's message, and status 0 with no data.
            if (reply == null || reply.status != 0 || reply.data == null) {
                throw new ServerException(reply == null ? 0 : reply.status, reply == null ? "Empty reply" : reply.message);
            }
            return reply.data;
        } finally {
            // Runs on both success and failure, so every path releases the connection.
            connection.disconnect();
        }
    }
}
