/*
 * Encrypts and decrypts byte arrays with AES in CBC mode: encrypt puts a fresh random IV in front
 * of the cipher text, and decrypt splits it off again, so with the same key the two are inverses.
 */
package dji.midware.security;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) of downloaded files: the random IV comes first, then the cipher text.
 */
public class SignUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] decrypt(byte[] data, SecretKeySpec key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes become the IV; input shorter than 16 bytes makes the length negative,
        // and doFinal throws IllegalArgumentException.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(data, 16)));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    public static byte[] encrypt(byte[] data, SecretKeySpec key) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A new random IV on each call, so the same input encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        // Example: 20 bytes of input pad to 32 bytes of cipher text, so out is 16 + 32 = 48 bytes.
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }
}
