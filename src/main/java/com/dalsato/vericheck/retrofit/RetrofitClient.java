package com.dalsato.vericheck.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The exam server. Its address is the one server setting: the system property
 * "vericheck.server" (the server's root, ending in a slash) points a run at another host.
 */
public class RetrofitClient {

    public static final String SERVER_SETTING = "vericheck.server";
    private static final String SERVER = "https://waeccbtapi.waecdirect.org/";

    public static String getBaseUrl() {
        return System.getProperty(SERVER_SETTING, SERVER) + "api/";
    }

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
