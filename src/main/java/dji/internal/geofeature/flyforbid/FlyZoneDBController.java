/*
 * Reads an unpacked zone file as UTF-8 JSON and parses it into the AirMap or the DJI result bean.
 * Its zone list replaces every row of that zone class in the FinalDb. Then the file's name and
 * uuid go to preferences and a REFRESH_CACHE event goes to the EventBus. A file that is unreadable
 * or lacks release_limits is logged, and both the database and the preferences are left untouched.
 */
package dji.internal.geofeature.flyforbid;

import android.content.Context;

import com.dji.frame.util.JsonUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import dji.internal.geo.sync.SyncFileInformationItem;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyForbidElementAirMap;
import dji.midware.data.forbid.util.NFZLogUtil;
import dji.midware.util.PrefsUtil;
import dji.pilot.flyforbid.jsonbean.FlyforbidServerResult;
import dji.pilot.flyforbid.jsonbean.FlyforbidServerResultAirMap;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.thirdparty.afinal.FinalDb;

/**
 * Loads a synced zone data file (unpacked by FlyZoneUtil.decompressFiles) into the zone database:
 * its zones replace those of the same source, and the file's name and uuid are kept for the next
 * sync. The engine is told to reread the database.
 */
public class FlyZoneDBController {
    private static final FlyZoneDBController INSTANCE = new FlyZoneDBController();

    public static FlyZoneDBController getInstance() {
        return INSTANCE;
    }

    /**
     * folderPath plays no part in the loading; the file is read from item.localPath.
     */
    public void loadUpdatedAirmapToDataBase(SyncFileInformationItem item, String folderPath, FinalDb finalDb) {
        FlyforbidServerResultAirMap data = JsonUtil.fromJson(read(item), FlyforbidServerResultAirMap.class);
        // Rejects both an unparsed file and one without a zone list, so the stored name and uuid
        // only ever name a file whose zones were loaded.
        if (data == null || data.release_limits == null) {
            NFZLogUtil.savedLOGE("sync airmap file unreadable: " + item.filename);
            return;
        }
        replace(finalDb, FlyForbidElementAirMap.class, data.release_limits);
        // Runs after replace, so the refresh event is posted only once the new rows are written.
        saveFile(item, "airmap_file_name", "airmap_file_uuid");
    }

    public void loadUpdatedDJIDataToDatabase(SyncFileInformationItem item, FinalDb finalDb) {
        FlyforbidServerResult data = JsonUtil.fromJson(read(item), FlyforbidServerResult.class);
        if (data == null || data.release_limits == null) {
            NFZLogUtil.savedLOGE("sync dji file unreadable: " + item.filename);
            return;
        }
        replace(finalDb, FlyForbidElement.class, data.release_limits);
        saveFile(item, "dji_file_name", "dji_file_uuid");
    }

    /**
     * Null when no path was set or the file cannot be read; the content is decoded as UTF-8.
     */
    private static String read(SyncFileInformationItem item) {
        if (item.localPath == null) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(Paths.get(item.localPath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An empty list deletes every row of the class and writes none, so a file with no zones clears
     * that source.
     */
    private static <T> void replace(FinalDb db, Class<T> clazz, List<T> zones) {
        if (zones.isEmpty()) {
            db.deleteAll(clazz);
            return;
        }
        try {
            // getField finds public fields only; a class without a public area_id throws here,
            // before anything is deleted, and the error comes back as an IllegalStateException.
            Field areaId = clazz.getField("area_id");
            // Opens the batch keyed on area_id with the first zone, then clears the table before
            // the zones are written one by one.
            db.saveManyByWhereStart(zones.get(0), "area_id");
            db.deleteAll(clazz);
            for (T zone : zones) {
                // Each zone is passed with its own area_id as a string, for example 12345 becomes
                // "12345".
                db.saveManyStepByWhere(zone, String.valueOf(areaId.get(zone)));
            }
            // Closes the batch that saveManyByWhereStart opened.
            db.saveManyEndByWhere();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        NFZLogUtil.savedLOGD("sync loaded " + zones.size() + " zones of " + clazz.getSimpleName());
    }

    /**
     * The keys are the caller's, for example airmap_file_name and airmap_file_uuid, so each source
     * keeps its own pair for the next sync.
     */
    private static void saveFile(SyncFileInformationItem item, String nameKey, String uuidKey) {
        Context context = DJISDKManager.getInstance().getContext();
        PrefsUtil.putString(context, nameKey, item.filename);
        PrefsUtil.putString(context, uuidKey, item.uuid);
        EventBus.getDefault().post(DJIFlyForbidController.RefreshFlyfrbDataState.REFRESH_CACHE);
    }
}
