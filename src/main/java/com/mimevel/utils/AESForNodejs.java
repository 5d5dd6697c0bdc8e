package com.mimevel.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encoding of the REST bodies, compatible with a Node.js server that uses the legacy
 * {@code crypto.createCipher('aes-128-ecb', key)} / {@code createDecipher}.
 * <p>
 * Mode: AES-128-ECB with PKCS#7 padding (called PKCS5Padding in Java). Key derivation: the
 * 16-byte key is the MD5 digest of the UTF-8 bytes of the key string, which is what Node's
 * EVP_BytesToKey derivation gives for a 16-byte key (one MD5 round, no salt, ECB needs no IV).
 * The plain text is UTF-8, the cipher text is standard Base64 without line breaks.
 * A null key is treated as "".
 */
public class AESForNodejs {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Encrypts UTF-8 text and returns it as Base64.
     */
    public static String encrypt(String data, String key) throws Exception {
        // A new Cipher is made on every call because Cipher instances are not thread-safe.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
        // data must not be null. The output has 16-byte blocks, and full padding always adds at
        // least one byte: 16 bytes of UTF-8 give 32 bytes, 44 Base64 characters.
        byte[] result = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 cipher text back to UTF-8 text.
     */
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, buildKey(key));
        // Line breaks and JSON string quotes around the Base64 text are dropped before decoding.
        String base64 = data.replaceAll("[\\s\"]", "");
        byte[] encrypted = Base64.decode(base64, Base64.DEFAULT);
        // Input that is not Base64 throws IllegalArgumentException; a wrong key or damaged text
        // usually fails the padding check and throws BadPaddingException.
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec buildKey(String key) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // MD5 always gives 16 bytes, exactly an AES-128 key.
        byte[] digest = md5.digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
