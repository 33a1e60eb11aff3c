package com.valrebex.lock.book.password.secret.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app's own server. The server's address is not in the sources: the base
 * URL comes from the system property "diary.api.url" (default http://127.0.0.1:8765/) and must
 * end with "/". Callbacks run on the main thread, as Retrofit does by itself on a device (off a
 * device Retrofit cannot tell it is on Android).
 */
public class ApiClient {

    /**
     * One Retrofit per base URL, so a changed property gets its own client and an unchanged one
     * reuses the cached client.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    public static ApiInterface getClient() {
        // Read on every call, so the property can change between calls.
        String baseUrl = System.getProperty("diary.api.url", "http://127.0.0.1:8765/");
        Retrofit retrofit;
        // The map is a plain HashMap, so lookup and insert share one lock.
        synchronized (retrofits) {
            retrofit = retrofits.get(baseUrl);
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                retrofits.put(baseUrl, retrofit);
            }
        }
        // Each call builds a new service proxy from the cached Retrofit.
        return retrofit.create(ApiInterface.class);
    }
}
