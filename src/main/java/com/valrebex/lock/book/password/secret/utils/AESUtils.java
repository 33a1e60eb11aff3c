/*
 * encrypt and decrypt are inverses under one fixed key. encrypt draws a fresh random IV on each
 * call, so the same text gives a different result each time, and decrypt takes the IV back from
 * the first 16 decoded bytes.
 */
package com.valrebex.lock.book.password.secret.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC of the backup text. The result is Base64 of (16-byte IV + cipher text) on one line,
 * so it survives the restore joining the file's lines.
 */
public class AESUtils {

    /**
     * UTF-8 bytes of a fixed string; their length sets the AES key size, and changing them makes
     * earlier backups undecryptable.
     */
    private static final byte[] KEY = "DiaryWithLockBkp".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws Exception {
        // trim removes surrounding whitespace such as a trailing newline; input that decodes to
        // fewer than 16 bytes makes IvParameterSpec throw.
        byte[] data = Base64.decode(cipherText.trim(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, 16));
        // Decrypts only the bytes after the IV; a wrong key or altered text usually fails the
        // padding check and throws.
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
