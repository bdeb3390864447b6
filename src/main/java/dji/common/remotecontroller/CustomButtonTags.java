/*
 * Holds one short value per button, stored by the constructor and read back through the getters.
 */
package dji.common.remotecontroller;

/**
 * The tags that the app gives the two custom buttons (C1, C2).
 */
public class CustomButtonTags {

    /**
     * Held as short, so a tag must fit within -32768 to 32767.
     */
    private final short c1ButtonTag;
    private final short c2ButtonTag;

    public CustomButtonTags(short c1ButtonTag, short c2ButtonTag) {
        this.c1ButtonTag = c1ButtonTag;
        this.c2ButtonTag = c2ButtonTag;
    }

    public short getC1ButtonTag() {
        return c1ButtonTag;
    }

    public short getC2ButtonTag() {
        return c2ButtonTag;
    }
}
