/*
 * An immutable file record made through Builder, which gathers the values and hands itself to the
 * private constructor that copies them. parseTime turns a packed creation time into text. Nothing
 * here links timeCreatedOrg to timeCreated, so whoever uses the builder sets both.
 */
package dji.sdk.camera;

import java.util.Locale;

/**
 * A file on the camera's storage.
 */
public class MediaFile {

    public interface Callback {
        void onNewFile(MediaFile mediaFile);
    }

    public enum MediaType {
        JPEG(0), DNG(1), MOV(2), MP4(3), PANORAMA(4), TIFF(5), SHALLOW_FOCUS(6), UNKNOWN(255);

        private final int value;

        MediaType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Unmatched numbers, such as 9, map to UNKNOWN, as does 255.
         */
        public static MediaType find(int value) {
            for (MediaType item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    private final long fileSize;
    private final int index;
    private final int subIndex;
    private final MediaType mediaType;
    private final int timeCreatedOrg;
    private final String timeCreated;
    private final int cameraIndex;

    private MediaFile(Builder builder) {
        fileSize = builder.fileSize;
        index = builder.index;
        subIndex = builder.subIndex;
        mediaType = builder.mediaType;
        timeCreatedOrg = builder.timeCreatedOrg;
        timeCreated = builder.timeCreated;
        cameraIndex = builder.cameraIndex;
    }

    /**
     * The text "yyyy-MM-dd HH:mm:ss" of a packed creation time: from the top, 7 bits of years
     * since 1980, 4 of month, 5 of day, 5 of hour, 6 of minute and 5 of seconds halved.
     */
    public static String parseTime(int time) {
        // Each field is masked after its shift, which keeps it in range. The year takes bits 25 to
        // 31, so 2044 or later sets the sign bit. For example, fields 40, 5, 17, 13, 45 and 15
        // give 2020-05-17 13:45:30. Only even seconds can appear.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 1980 + ((time >>> 25) & 0x7F),
                (time >> 21) & 0x0F, (time >> 16) & 0x1F, (time >> 11) & 0x1F, (time >> 5) & 0x3F, (time & 0x1F) * 2);
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getIndex() {
        return index;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getTimeCreatedOrg() {
        return timeCreatedOrg;
    }

    public String getDateCreated() {
        return timeCreated;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public static class Builder {
        private long fileSize;
        private int index;
        private int subIndex;
        /**
         * Defaults to UNKNOWN, so a file built without a type never has a null one; timeCreated
         * stays null unless it is set.
         */
        private MediaType mediaType = MediaType.UNKNOWN;
        private int timeCreatedOrg;
        private String timeCreated;
        private int cameraIndex;

        public Builder fileSize(long value) {
            fileSize = value;
            return this;
        }

        public Builder index(int value) {
            index = value;
            return this;
        }

        public Builder subIndex(int value) {
            subIndex = value;
            return this;
        }

        public Builder mediaType(MediaType value) {
            mediaType = value;
            return this;
        }

        public Builder timeCreatedOrg(int value) {
            timeCreatedOrg = value;
            return this;
        }

        public Builder timeCreated(String value) {
            timeCreated = value;
            return this;
        }

        public Builder cameraIndex(int value) {
            cameraIndex = value;
            return this;
        }

        public MediaFile build() {
            return new MediaFile(this);
        }
    }
}
