/*
 * Static, stateless helpers for the fly-zone jobs that turn platform state and files into plain
 * values: whether a network is up, a height limit, a stream's bytes, and an unpacked zone file
 * whose path is written onto the sync item. The helpers can be called in any order.
 */
package dji.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dji.logic.manager.DJIUSBWifiSwitchManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import dji.internal.geo.sync.SyncFileInformationItem;

/**
 * Helpers of the fly-zone jobs: network state, height limits and file bytes.
 */
public class FlyZoneUtil {

    /**
     * Whether the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give false rather than
        // throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The max flight height in metres for the link the product is reached by; the aircraft keeps
     * it in metres over every link.
     */
    public static int transformLimitHeight(DJIUSBWifiSwitchManager.ConnectMode connectMode, int height) {
        // Returns height unchanged for every mode, including None; connectMode is not read.
        return height;
    }

    /**
     * Reads the whole stream and closes it.
     */
    public static byte[] inputStream2Bytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally closes the stream even when a read fails, so the caller gives up
            // the stream on both paths.
            in.close();
        }
    }

    /**
     * Unpacks a downloaded zone data file into folder; the item keeps the path of the data.
     */
    public static void decompressFiles(String folder, SyncFileInformationItem item, File file) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last part of the entry name is kept, so a/x.db and b/x.db both land as
                // folder/x.db, and the later entry replaces the earlier.
                File target = new File(folder, new File(entry.getName()).getName());
                Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // When the zip holds several files, localPath ends as the path of the last entry
                // written.
                item.localPath = target.getPath();
            }
        } catch (IOException e) {
            // Any read or write failure, including a missing file or a missing folder, leaves
            // localPath null, even if earlier entries were already written.
            item.localPath = null;
        }
    }
}
