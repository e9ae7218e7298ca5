/*
 * Creates one Retrofit instance for the server base URL on the first read of client, and returns
 * that cached instance afterwards. Its OkHttp client logs only request and response lines and
 * allows five minutes for each connect, write and read. The RxJava 2 adapter and the Gson
 * converter let interface methods return Observables of parsed models.
 */
package com.selteto.util.network

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private var retrofit: Retrofit? = null

    val client: Retrofit
        get() {
            // Lenient parsing tolerates loosely formed JSON in responses.
            val gson = GsonBuilder()
                .setLenient()
                .create()

            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(ApiEndPoint.ENDPOINT_SERVER_BASE)
                    .client(okClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
            }
            return retrofit as Retrofit
        }

    private fun okClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // Request bodies carry passwords, so only request lines are logged
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(interceptor)
            .build()
        return httpClient
    }

}
