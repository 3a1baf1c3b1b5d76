package com.galbeza.schooldigital.web

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Address of the school's web API. It points at the school API stand-in on this machine; the
     * stand-in's starters set it to the port they open.
     */
    var baseUrl = "http://localhost:8080/"
        set(value) {
            field = value
            retrofit = null
        }

    private var retrofit: Retrofit? = null

    val client: Retrofit
        get() = retrofit ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { retrofit = it }
}
