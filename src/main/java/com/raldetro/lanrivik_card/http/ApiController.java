package com.raldetro.lanrivik_card.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The card game's server: the same mall API as the course player's HttpManager. Every request, the API's and the
 * plain downloads that build their own client from {@link #client}, carries the token header.
 */
public class ApiController {
    /** The API's address; the system property lanrivik.api points it elsewhere (the tests: a server on this machine). */
    private static final String BASE_URL = System.getProperty("lanrivik.api", "https://open.api.example/");

    public static OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor());

    /** Calls come back on the main thread, as Retrofit does on Android. */
    public static ApiService service = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client.build())
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService.class);
}
