/*
 * Extracts every file of an in-memory zip into the app's database folder, dropping folder paths.
 * One shared instance is used, and it holds no state.
 */
package dji.internal.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip of databases into the app's database folder.
 */
public class ZipHelper {
    private static final ZipHelper INSTANCE = new ZipHelper();

    public static ZipHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Writes each file of the zip, by its name, to the database folder; false when that fails.
     */
    public boolean unZip(Context context, byte[] zipBytes) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last part of the name is kept, so entries with the same name in
                // different folders overwrite each other.
                File target = context.getDatabasePath(new File(entry.getName()).getName());
                // The database folder may not exist yet; mkdirs creates it so that Files.copy can
                // write.
                target.getParentFile().mkdirs();
                Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // A zip with no file entries still returns true.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
