package com.dalsato.vericheck.retrofit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object WalkInCandidateRetrofitInstance {


    /**
     * Must end with a slash, because Retrofit's baseUrl rejects a URL whose path does not. Read
     * from the server setting, as RetrofitClient does.
     */
    private val BASE_URL = RetrofitClient.getBaseUrl()

    /**
     * BODY level logs every request and response body in full.
     */
    private val okHttpClient = OkHttpClient
        .Builder()
        .addInterceptor(
            HttpLoggingInterceptor().setLevel(
                HttpLoggingInterceptor.Level.BODY
            )
        )
        .connectTimeout(20, TimeUnit.MINUTES)
        .writeTimeout(20, TimeUnit.MINUTES)
        .readTimeout(20, TimeUnit.MINUTES)
        .build()

    /**
     * Built on the first getApiService call and shared by later calls.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun getApiService(): WalkInCandidateApiService {
        // Each call makes a new proxy, but all of them share one Retrofit and client.
        return retrofit.create(WalkInCandidateApiService::class.java)
    }


}
