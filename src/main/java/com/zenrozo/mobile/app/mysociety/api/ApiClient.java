/*
 * Supplies one shared Retrofit instance for the app's backend. It is built lazily with 90-second
 * OkHttp timeouts, Gson conversion and callbacks delivered on the main thread.
 */
package com.zenrozo.mobile.app.mysociety.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Stays null until the first getApiClient call. Setting it back to null makes the next call
     * build a fresh instance.
     */
    public static Retrofit retrofit = null;
    // The system property "mysociety.baseUrl" points the app at another backend (e.g. the stand-in of stubs/).
    public static final String BASE_URL = System.getProperty("mysociety.baseUrl", "https://backend.example/api/");


    public static Retrofit getApiClient() {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS)
                .build();

        if (retrofit==null) {
            // Callbacks are posted through a Handler on the main looper, so enqueue callbacks run
            // on the UI thread.
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
