/*
 * Maps a component index to a sender id unchanged: index 2 gives sender id 2.
 */
package dji.midware.util;

/**
 * The sender id that a component's pushes carry: components are numbered from 0.
 */
public class SenderIdUtil {

    public static int getSenderId(int componentIndex) {
        return componentIndex;
    }
}
