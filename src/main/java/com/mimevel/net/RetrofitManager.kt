/*
 * Builds one shared Retrofit instance on the first getInstance call and makes service proxies from
 * it. Every request goes through an OkHttp client with 8-second timeouts and connection retry,
 * carries time and encryption headers, and is converted by CustomConverterFactory with RxJava2
 * call adapters.
 */
package com.mimevel.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

class RetrofitManager private constructor() {
    private var mRetrofit: Retrofit? = null

    init {
        initRetrofit()
    }



    private fun initRetrofit() {
        //设置超时时间

        val client: OkHttpClient
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(8, TimeUnit.SECONDS)
        builder.readTimeout(8, TimeUnit.SECONDS)
        builder.writeTimeout(8, TimeUnit.SECONDS)
        // 每个请求附带时间戳和加密标记
        builder.addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                    .addHeader("time", System.currentTimeMillis().toString())
                    .addHeader("encrypt", "true")
                    .addHeader("encrypt_mode", "AES")
                    .build())
        }


        builder.retryOnConnectionFailure(true)


        client = builder.build()


        // The rest.baseUrl system property overrides the default base URL. It must be set before
        // the first getInstance call, because the instance is built only once.
        mRetrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("rest.baseUrl", "https://home-server.example:3110/app/"))
                .addConverterFactory(CustomConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
    }

    fun <T> createRequest(requestServer: Class<T>): T {
        // The non-null assertion holds because init sets mRetrofit before any caller can reach
        // this method.
        return mRetrofit!!.create(requestServer)
    }

    private object RetrofitManagerHolder {
        val INSTANCE = RetrofitManager()
    }

    companion object {

        fun getInstance(): RetrofitManager = RetrofitManagerHolder.INSTANCE
    }
}
