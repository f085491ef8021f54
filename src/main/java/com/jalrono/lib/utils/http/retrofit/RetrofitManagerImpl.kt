package com.jalrono.lib.utils.http.retrofit

import com.google.gson.GsonBuilder

import network.RetrofitManager

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitManagerImpl(private val httpClient: OkHttpClient, private val baseUrl: String) :
    RetrofitManager {
    private val retrofit by lazy {
        val gson = GsonBuilder()
            .setLenient()
            .create()

        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()
    }

    override fun <S> create(serviceClass: Class<S>) = retrofit.create(serviceClass)
}
