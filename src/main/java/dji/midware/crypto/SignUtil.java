/*
 * Makes a fresh Mac on every call, so calls share no state and can run on any thread. The 32-byte
 * digest becomes 64 characters.
 */
package dji.midware.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keyed signature of the servers' requests and replies: HMAC-SHA256 as lower-case hex.
 */
public class SignUtil {

    public static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // String.valueOf turns a null key or null data into the text "null" instead of
            // throwing.
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // Checked crypto errors surface unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
