/*
 * encrypt and decrypt share crypt, so data encrypted with one key string and transformation
 * decrypts with the same two. sign is separate from the cipher: it authenticates the sorted
 * parameters plus the raw body under its own secret.
 */
package com.melsavio.updateconfig;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC body encryption and request signing. The AES key is the first 16 bytes of SHA-256 of
 * the key string, and the IV is MD5 of it, so both sides derive them from the shared secret.
 */
public class CZUpdateCryptUtil {

    public static byte[] encrypt(byte[] data, String key, String transformation)
            throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        return crypt(Cipher.ENCRYPT_MODE, data, key, transformation);
    }

    public static byte[] decrypt(byte[] data, String key, String transformation)
            throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        return crypt(Cipher.DECRYPT_MODE, data, key, transformation);
    }

    private static byte[] crypt(int mode, byte[] data, String key, String transformation)
            throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        // UTF-8 is used so the same key string derives the same key and IV whatever the platform's
        // default charset.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] aesKey = new byte[16];
        // SHA-256 yields 32 bytes and only the first 16 are kept, giving a 128-bit AES key.
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(keyBytes), 0, aesKey, 0, 16);
        // MD5's 16 bytes match the AES block size, and each call with the same key gets this same
        // IV.
        byte[] iv = MessageDigest.getInstance("MD5").digest(keyBytes);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        // The whole array goes through one doFinal, so the data must fit in memory.
        return cipher.doFinal(data);
    }

    /**
     * HMAC-SHA256 with the secret over "k1=v1&k2=v2" (keys sorted) followed by the body, as hex.
     */
    public static String sign(Map<String, String> params, String secret, byte[] body) throws Exception {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys, so {b=2, a=1} gives "a=1&b=2" whatever the map's order. A null
        // key throws, and a null value appends "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update(sb.toString().getBytes(StandardCharsets.UTF_8));
        // A null body signs the parameter string alone, the same as an empty body would.
        if (body != null) {
            mac.update(body);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal()) {
            // Each byte becomes two lowercase hex digits, so 32 MAC bytes give 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
