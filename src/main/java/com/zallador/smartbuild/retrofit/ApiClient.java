package com.zallador.smartbuild.retrofit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the one Retrofit instance every screen calls through. It starts on the base URL given by
 * the system property smartbuild.baseUrl (the company list server) and is rebuilt whenever a
 * company's own server URL is set.
 */
public class ApiClient {

    private static String baseUrl = System.getProperty("smartbuild.baseUrl", "http://127.0.0.1:8080/");
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient.Builder().build())
                    // String bodies go out as they are; everything else is JSON.
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, so they may touch views.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }

    /**
     * Points later calls at another server. Retrofit needs a base URL ending in "/", so one is
     * added when missing.
     */
    public static void changeApiBaseUrl(String newApiBaseUrl) {
        baseUrl = newApiBaseUrl.endsWith("/") ? newApiBaseUrl : newApiBaseUrl + "/";
        retrofit = null;
        getClient();
    }
}
