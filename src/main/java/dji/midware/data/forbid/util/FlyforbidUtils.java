/*
 * Gathers stateless helpers for the fly-zone code: the distance between coordinates, reading a
 * position out of a message object, free storage, copying a database file, and filtering zones by
 * distance. extractValidArea measures with getDistance and compares with
 * FlyForbidProtocol.SEARCH_RADIUS, so changing that radius changes which zones it keeps.
 */
package dji.midware.data.forbid.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import dji.common.util.LocationUtils;
import dji.gs.models.DjiLatLng;
import dji.midware.data.forbid.FlyForbidProtocol;
import dji.midware.data.forbid.model.FlyForbidElement;

public class FlyforbidUtils {
    /**
     * Great-circle distance in metres, as the engine measures it.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return LocationUtils.getDistanceInMeterFromTwoGPSLocations(lat1, lng1, lat2, lng2);
    }

    /**
     * The position a state machine message carries, or (0, 0) when it carries none.
     */
    public static DjiLatLng convertMsgObjToLatLng(Object msgObj) {
        // Anything that is not a DjiLatLng, null included, falls through to (0, 0); a matching
        // object is rebuilt from its latitude and longitude, so the result is never the caller's
        // own object.
        if (msgObj instanceof DjiLatLng) {
            DjiLatLng latLng = (DjiLatLng) msgObj;
            return new DjiLatLng(latLng.latitude, latLng.longitude);
        }
        return new DjiLatLng(0.0d, 0.0d);
    }

    /**
     * Free space of the external storage, in MB.
     */
    public static long getSDFreeSize() {
        // Bytes are divided by 1,048,576 and truncated, e.g. 1,610,612,736 free bytes give 1536,
        // and less than 1 MB reads as 0.
        return Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024);
    }

    /**
     * Copies the file at srcPath to destPath, making its folder; false when that fails.
     */
    public static boolean copyDatabaseFromPath(String destPath, String srcPath) {
        File dest = new File(destPath);
        // A path without a parent folder skips mkdirs. The mkdirs result is ignored, so a folder
        // that could not be made shows up as the copy's IOException.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try {
            // REPLACE_EXISTING overwrites a file already at destPath; a missing source throws
            // IOException and the method answers false.
            Files.copy(Paths.get(srcPath), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            NFZLogUtil.savedLOGE("copy database failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The zones of the cache that reach within FlyForbidProtocol.SEARCH_RADIUS of the position.
     */
    public static List<? extends FlyForbidElement> extractValidArea(List<FlyForbidElement> cache, Context context, double lat, double lng) {
        // Builds a new list in cache order; an empty cache gives an empty list.
        List<FlyForbidElement> result = new ArrayList<>();
        for (FlyForbidElement element : cache) {
            // A zone is kept when its edge, the centre distance minus its radius, lies within the
            // search radius: 20,500 m away with radius 600 gives 19,900, which is kept, while
            // radius 400 gives 20,100, which is dropped.
            if (getDistance(lat, lng, element.lat, element.lng) - element.radius <= FlyForbidProtocol.SEARCH_RADIUS) {
                result.add(element);
            }
        }
        return result;
    }
}
