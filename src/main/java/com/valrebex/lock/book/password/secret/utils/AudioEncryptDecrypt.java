/*
 * encrypt streams a plain file into a new file holding a fresh random IV and then the cipher text,
 * and decrypt reads that IV back and streams the rest out as plain audio. Both copy in 8 KB chunks
 * through a CipherOutputStream, so no file is held whole in memory. Because decrypt always writes
 * the same temp path, each call overwrites the plain file of the one before.
 */
package com.valrebex.lock.book.password.secret.utils;

import android.content.Context;

import com.valrebex.lock.book.password.secret.MainApplication;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Audio files are kept AES-128/CBC encrypted (16-byte IV first, then the cipher text). decrypt
 * writes the plain audio to the fixed temp file audioSavedPath/.temp.mp3, which the player
 * dialog deletes when it closes.
 */
public class AudioEncryptDecrypt {

    /**
     * UTF-8 bytes of a fixed string; their length sets the AES key size, and changing them makes
     * existing audio files undecryptable.
     */
    private static final byte[] KEY = "DiaryWithLockAud".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static boolean encrypt(Context context, String plainPath, String encryptedPath) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        try (InputStream in = new FileInputStream(plainPath);
             FileOutputStream fileOut = new FileOutputStream(encryptedPath)) {
            // The IV goes out raw, ahead of the cipher stream, so decrypt can read it before
            // setting up its cipher.
            fileOut.write(iv);
            // Closing the cipher stream runs the final cipher step that writes the padded last
            // block, and that must happen before fileOut is closed.
            try (OutputStream out = new CipherOutputStream(fileOut, cipher)) {
                copy(in, out);
            }
        }
        // Always true when it returns; any failure arrives as an exception.
        return true;
    }

    public static String decrypt(Context context, String encryptedPath) throws Exception {
        String plainPath = MainApplication.audioSavedPath + "/" + ".temp.mp3";
        try (DataInputStream in = new DataInputStream(new FileInputStream(encryptedPath))) {
            byte[] iv = new byte[16];
            // Throws EOFException when the file is shorter than the 16-byte IV.
            in.readFully(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            try (OutputStream out = new CipherOutputStream(new FileOutputStream(plainPath), cipher)) {
                // Continues from just past the IV, so only cipher text is decrypted.
                copy(in, out);
            }
        }
        return plainPath;
    }

    /**
     * Writes exactly the n bytes each read returned and stops when read returns -1 at end of
     * stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
