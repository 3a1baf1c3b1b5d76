/*
 * Retrofit interface for the school API that POSTs the login and messages requests as JSON bodies,
 * which ApiClient's Gson converter turns into the reply types.
 */
package com.galbeza.schooldigital.web

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiFactory {
    @POST("login")
    fun login(@Body loginModel: LoginModel): Call<LoginResponse>

    @POST("messages")
    fun messages(@Body messageRequest: MessageRequest): Call<List<Message>>
}
