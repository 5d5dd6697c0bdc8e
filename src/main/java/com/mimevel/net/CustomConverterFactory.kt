package com.mimevel.net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Converter factory of the REST calls: request beans go out as AES-encrypted JSON through
 * [CustomRequestBody], answers are decrypted and read through [CustomResponseBody].
 */
class CustomConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    /**
     * Every type gets the decrypting converter and this method never returns null, so Retrofit
     * never consults a converter factory added after this one.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return CustomResponseBody(gson, gson.getAdapter(TypeToken.get(type)))
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        return CustomRequestBody(gson, gson.getAdapter(TypeToken.get(type)))
    }

    companion object {
        /**
         * A default Gson, with no custom type adapters or naming policy; field names in the JSON
         * are the bean field names.
         */
        fun create(): CustomConverterFactory = CustomConverterFactory(Gson())
    }
}
