/*
 * Support code for the no-fly-zone update machines: numbered debug step codes that the machines
 * post on EventBus, a parameter holder that merges only set fields, a distance-and-age refetch
 * test and a cached su check.
 */
package dji.pilot.flyforbid.update.state;

import dji.midware.data.forbid.util.FlyforbidUtils;

import java.io.File;

public class FlyfrbUpdateHelper {
    /**
     * -1 means not yet determined; 1 means an su binary was found and 0 that none was.
     */
    private static int currentRootState = -1;

    public enum FlyfrbUpdateDebugUploadStep {
        STAGE_ONE_FETCH_SUCCESS(0),
        STAGE_ONE_FETCH_FAIL(1),
        STAGE_ONE_DOWNLOAD_SUCCESS(3),
        STAGE_ONE_DOWNLOAD_FAIL(4),
        STAGE_ONE_UPLOAD_SUCCESS(6),
        STAGE_ONE_UPLOAD_FAIL(7),
        STAGE_THREE_FETCH_SUCCESS(9),
        STAGE_THREE_FETCH_FAIL(10),
        STAGE_THREE_UPLOAD_SUCCESS(12),
        STAGE_THREE_UPLOAD_FAIL(13);
        
        private int value;

        private FlyfrbUpdateDebugUploadStep(int v) {
            this.value = v;
        }

        /**
         * Returns the number given in the constant's declaration, e.g. 9 for
         * STAGE_THREE_FETCH_SUCCESS.
         */
        public int getCode() {
            return this.value;
        }
    }

    public static class UpdateParams {
        /**
         * -1 and the empty string mark a field as unset, which copyFrom relies on.
         */
        public int code = -1;
        public String name = "";
        public String url = "";

        public void clear() {
            this.url = "";
            this.name = "";
            this.code = -1;
        }

        public void copyFrom(UpdateParams params) {
            // Only set fields overwrite: copying from url "a", name null and code -1 changes url
            // alone.
            if (!(params.url == null || params.url.equals(""))) {
                this.url = params.url;
            }
            if (!(params.name == null || params.name.equals(""))) {
                this.name = params.name;
            }
            if (params.code != -1) {
                this.code = params.code;
            }
        }

        public UpdateParams setUrl(String url) {
            this.url = url;
            return this;
        }

        public UpdateParams setName(String name) {
            this.name = name;
            return this;
        }

        public UpdateParams setCode(int code) {
            this.code = code;
            return this;
        }
    }

    public static boolean isRefreshNeeded(double lat, double lng, double lastLat, double lastLng, long lastFetchTime) {
        // Refresh when more than 5000 away by getDistance or more than 300000 ms since
        // lastFetchTime; e.g. 1000 away and 200000 ms old returns false, 400000 ms old returns
        // true.
        if (!(FlyforbidUtils.getDistance(lat, lng, lastLat, lastLng) > 5000.0d) && System.currentTimeMillis() - lastFetchTime <= 300000) {
            return false;
        }
        return true;
    }

    // Detects an su binary; the result is cached after the first successful check.
    public static int getRootState() {
        if (currentRootState != -1) {
            return currentRootState;
        }
        try {
            if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
                currentRootState = 1;
            } else {
                currentRootState = 0;
            }
            return currentRootState;
        } catch (Exception e) {
            return currentRootState;
        }
    }
}
