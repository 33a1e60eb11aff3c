package com.valrebex.lock.book.password.secret.utils;

import android.os.Environment;

public class MemoryUtil {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    /**
     * True when the external storage, where the app keeps its files, has at least 10 MB free.
     */
    public static boolean isFreeStorageAvailable() {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_BYTES;
    }
}
