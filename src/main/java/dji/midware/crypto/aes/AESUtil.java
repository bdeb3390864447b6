/*
 * Turns a string into an AES key and hands the encryption work to dji.midware.security.SignUtil,
 * which is a different class from the HMAC SignUtil. encrypt and decrypt must get the same string,
 * because the key is rebuilt from it on every call.
 */
package dji.midware.crypto.aes;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import dji.midware.security.SignUtil;

/**
 * AES-128 (CBC, PKCS5 padding) with a key made from a string: the first 16 bytes of its SHA-256.
 * The random IV leads the encrypted bytes (SignUtil's layout).
 */
public class AESUtil {

    private static final int BLOCK = 16;

    public static byte[] encrypt(byte[] data, String key) throws GeneralSecurityException {
        return SignUtil.encrypt(data, keySpec(key));
    }

    public static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
        // Input shorter than 16 bytes is refused before any decryption is tried.
        if (data.length < BLOCK) {
            throw new GeneralSecurityException("Too short to hold an IV");
        }
        return SignUtil.decrypt(data, keySpec(key));
    }

    private static SecretKeySpec keySpec(String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Any length of string gives a 16-byte key: a 1-character string and a 100-character
        // string both hash to 32 bytes, which are cut to 16.
        return new SecretKeySpec(Arrays.copyOf(hash, BLOCK), "AES");
    }
}
