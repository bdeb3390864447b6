package dji.midware.crypto.aes;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding) with a key made from a string: the first 16 bytes of its SHA-256.
 * The random IV leads the encrypted bytes.
 */
public class AESUtil {

    private static final int BLOCK = 16;

    public static byte[] encrypt(byte[] data, String key) throws GeneralSecurityException {
        byte[] iv = new byte[BLOCK];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
        byte[] result = Arrays.copyOf(iv, BLOCK + encrypted.length);
        System.arraycopy(encrypted, 0, result, BLOCK, encrypted.length);
        return result;
    }

    public static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
        if (data.length < BLOCK) {
            throw new GeneralSecurityException("Too short to hold an IV");
        }
        return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, BLOCK)).doFinal(data, BLOCK, data.length - BLOCK);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, BLOCK), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
