// Part of the server stand-in (see SimulatedServer): the fly-zone data servers' own state: the
// zones of both sources, the polygon TFRs, the zone data files made from the zones, the newest
// polygon database, and the keys shared with the SDK.
package simulator.server;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.spec.SecretKeySpec;

import dji.internal.DbConfig;
import dji.midware.crypto.SignUtil;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyfrbPolygonDbVersionModel;
import dji.midware.data.forbid.model.FlyfrbPolygonMainElement;
import dji.midware.data.forbid.model.PolygonTfrArea;
import dji.gs.models.DjiLatLng;
import dji.thirdparty.afinal.FinalDb;

/**
 * The servers hold no zones until given some ({@link #addZone}, {@link #addTfr},
 * {@link #setPolygonDb}). The keys are the servers', made with the server (its endpoints hold
 * them): where the SDK's settings for them are not set yet, they are set to them, as the SDK would
 * be deployed with them, before the SDK is pointed at the server. The zone data file of a source
 * is a zip of its zones' JSON, named by the uuid of its content.
 */
public class FlyZoneDataState {

    /** Metres around a position within which zones and TFRs are answered. */
    public static final double RADIUS = 100000;
    public static final String AIRMAP = "airmap";
    public static final String DJI = "dji";
    /** The file that the polygon database download unpacks to. */
    public static final String UPDATE_DB_NAME = "flysafe_update_djisdk.db";

    static final String NFZ_KEY;
    static final String TFR_KEY;
    static final String GEO_KEY;
    static final String DB_SIGN_KEY;
    static final String DB_AES_KEY;
    static final String API_KEY;

    private static final Map<String, List<FlyForbidElement>> ZONES = new HashMap<>();
    private static final List<PolygonTfrArea> TFRS = new ArrayList<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static String minAppVersion = "0";
    private static String dbVersion;
    private static String dbFileName;
    private static int dbChecks;
    private static int failingDbChecks;

    static {
        SecureRandom random = new SecureRandom();
        NFZ_KEY = setting("dji.nfz.signKey", random);
        setting("dji.nfz.tfrSignKey", random);
        // The SDK reads this key once; the server takes the value the SDK holds.
        TFR_KEY = DbConfig.signKey;
        GEO_KEY = setting("dji.geo.signatureKey", random);
        DB_SIGN_KEY = setting("dji.geo.dbSignatureKey", random);
        byte[] aes = new byte[16];
        random.nextBytes(aes);
        if (System.getProperty("dji.geo.dbAesKey") == null) {
            System.setProperty("dji.geo.dbAesKey", Base64.getEncoder().encodeToString(aes));
        }
        DB_AES_KEY = System.getProperty("dji.geo.dbAesKey");
        defaultSetting("dji.geo.dbDownloadName", "flysafe_polygon_update.bin");
        defaultSetting("dji.geo.airmapFileName", "airmap_none.zip");
        defaultSetting("dji.geo.airmapUuid", "none");
        defaultSetting("dji.geo.djiFileName", "dji_none.zip");
        defaultSetting("dji.geo.djiUuid", "none");
        API_KEY = UUID.randomUUID().toString();
        ZONES.put(AIRMAP, new ArrayList<FlyForbidElement>());
        ZONES.put(DJI, new ArrayList<FlyForbidElement>());
    }

    private static String setting(String name, SecureRandom random) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, new BigInteger(128, random).toString(36));
        }
        return System.getProperty(name);
    }

    private static void defaultSetting(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }

    /** Forgets every zone, TFR and database, and serves every app version again. */
    public static synchronized void clear() {
        ZONES.get(AIRMAP).clear();
        ZONES.get(DJI).clear();
        TFRS.clear();
        FILES.clear();
        minAppVersion = "0";
        dbVersion = null;
        dbFileName = null;
        failingDbChecks = 0;
    }

    /** A zone of a source ("airmap" or "dji"). */
    public static synchronized void addZone(String source, FlyForbidElement zone) {
        ZONES.get(source).add(zone);
    }

    public static synchronized void addTfr(PolygonTfrArea tfr) {
        TFRS.add(tfr);
    }

    /** App versions below this one are told they expired. */
    public static synchronized void setMinAppVersion(String version) {
        minAppVersion = version;
    }

    /**
     * Publishes a polygon database: a SQLite file of the version row and the zones, zipped and
     * encrypted with the database AES key.
     */
    public static synchronized void setPolygonDb(String version, List<FlyfrbPolygonMainElement> zones) throws IOException {
        File dir = Files.createTempDirectory("polygon-db").toFile();
        FinalDb db = FinalDb.create(null, dir.getPath(), UPDATE_DB_NAME, false, 3, null);
        FlyfrbPolygonDbVersionModel row = new FlyfrbPolygonDbVersionModel();
        row.version = version;
        row.data_timestamp = System.currentTimeMillis();
        db.save(row);
        for (FlyfrbPolygonMainElement zone : zones) {
            db.save(zone);
        }
        byte[] zip = zip(UPDATE_DB_NAME, Files.readAllBytes(new File(dir, UPDATE_DB_NAME).toPath()));
        try {
            SecretKeySpec key = new SecretKeySpec(Base64.getDecoder().decode(DB_AES_KEY), "AES");
            dbFileName = "polygon_" + version + ".bin";
            FILES.put(dbFileName, dji.midware.security.SignUtil.encrypt(zip, key));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        dbVersion = version;
    }

    /** The next checks of the database version fail (HTTP 503), as in an outage. */
    public static synchronized void failNextDbChecks(int count) {
        failingDbChecks = count;
    }

    /** How many checks of the database version arrived. */
    public static synchronized int getDbCheckCount() {
        return dbChecks;
    }

    /** Counts a check of the database version; false when it is to fail. */
    static synchronized boolean takeDbCheck() {
        dbChecks++;
        if (failingDbChecks > 0) {
            failingDbChecks--;
            return false;
        }
        return true;
    }

    static synchronized String getDbVersion() {
        return dbVersion;
    }

    static synchronized String getDbFileName() {
        return dbFileName;
    }

    static synchronized String getMinAppVersion() {
        return minAppVersion;
    }

    static synchronized byte[] getFile(String name) {
        return FILES.get(name);
    }

    static String sign(String data, String key) {
        return SignUtil.sign(data, key);
    }

    /** The zones of a source within RADIUS of a position. */
    static synchronized List<FlyForbidElement> zonesNear(String source, double lat, double lng) {
        return near(ZONES.get(source), lat, lng);
    }

    static synchronized List<PolygonTfrArea> tfrsNear(double lat, double lng) {
        return near(TFRS, lat, lng);
    }

    private static <T extends FlyForbidElement> List<T> near(List<T> zones, double lat, double lng) {
        List<T> near = new ArrayList<>();
        for (T zone : zones == null ? new ArrayList<T>() : zones) {
            if (DJIFlyForbidController.getDistance(new DjiLatLng(lat, lng), new DjiLatLng(zone.lat, zone.lng)) <= RADIUS) {
                near.add(zone);
            }
        }
        return near;
    }

    /**
     * The zone data file of a source as {filename, uuid}, kept for download; null when the source
     * has no zones.
     */
    static synchronized String[] dataFile(String source) throws IOException {
        List<FlyForbidElement> zones = ZONES.get(source);
        if (zones.isEmpty()) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("release_limits", zones);
        String json = new Gson().toJson(data);
        String uuid = UUID.nameUUIDFromBytes(json.getBytes(StandardCharsets.UTF_8)).toString();
        String name = source + "_" + uuid + ".zip";
        FILES.put(name, zip(source + "_" + uuid + ".json", json.getBytes(StandardCharsets.UTF_8)));
        return new String[]{name, uuid};
    }

    private static byte[] zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            ZipEntry zipEntry = new ZipEntry(entry);
            zipEntry.setTime(0);
            out.putNextEntry(zipEntry);
            out.write(content);
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Dotted versions compared part by part as numbers. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? Long.parseLong(pa[i]) : 0;
            long vb = i < pb.length ? Long.parseLong(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
