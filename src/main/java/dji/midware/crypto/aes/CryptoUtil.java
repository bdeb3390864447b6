/*
 * Passes signing on to the HMAC SignUtil, and decodes Base64 keys with the basic decoder, which
 * throws IllegalArgumentException on invalid input.
 */
package dji.midware.crypto.aes;

import java.util.Base64;

import dji.midware.crypto.SignUtil;

public class CryptoUtil {

    public static String sign(String data, String key) {
        return SignUtil.sign(data, key);
    }

    /**
     * The bytes of an AES key given in Base64.
     */
    public static byte[] decodeKey(String key) {
        return Base64.getDecoder().decode(key);
    }
}
