/*
 * A command built for each request, not a singleton: the caller sets the camera, file and sub
 * indexes through chained setters and sends it with start. The reply is written through setImage
 * before the callback is answered. The reply fields are volatile, so a reply written on one thread
 * is seen by the callback's thread.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * Fetches the small preview image of one stored file from a camera. The reply is the image:
 * its width and height and its pixels, four bytes each (alpha, red, green, blue), row by row.
 */
public class DataCameraGetPreviewImage extends DataBase {

    /**
     * Plain fields, so set them before start.
     */
    private int receiverIndex;
    private int fileIndex;
    private int subIndex;

    private volatile int width;
    private volatile int height;
    /**
     * Before a reply, width and height are 0 and pixels is null; a full reply holds width × height
     * × 4 bytes, e.g. 160 × 90 gives 57,600.
     */
    private volatile byte[] pixels;

    /** The index of the camera asked. */
    public DataCameraGetPreviewImage setReceiverIndex(int receiverIndex) {
        this.receiverIndex = receiverIndex;
        return this;
    }

    public DataCameraGetPreviewImage setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
        return this;
    }

    public DataCameraGetPreviewImage setSubIndex(int subIndex) {
        this.subIndex = subIndex;
        return this;
    }

    public int getReceiverIndex() {
        return receiverIndex;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public int getSubIndex() {
        return subIndex;
    }

    /** The reply, filled by the camera. */
    public void setImage(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getPixels() {
        // Returns the reply array itself, not a copy, so changing it changes what later callers
        // read.
        return pixels;
    }
}
