/*
 * Converts a component index to a sender id by delegating to SenderIdUtil.
 */
package dji.midware.util;

public class IndexUtil {

    public static int toSenderId(int componentIndex) {
        return SenderIdUtil.getSenderId(componentIndex);
    }
}
