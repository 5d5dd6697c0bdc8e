/*
 * Turns each response into an object of type T. The whole response text is decrypted with the
 * application's password, and the decrypted text is used to build a fresh body. Gson's type
 * adapter then reads that new body, which is closed once on every path.
 */
package com.mimevel.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.mimevel.BaseApplication
import com.mimevel.utils.AESForNodejs
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException

class CustomResponseBody<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T? {
        var responseBody = value
        try {
            // string() reads and consumes the entire body, so a new ResponseBody is built from the
            // decrypted text for the parsing step.
            val resp = responseBody.string()
            val result = AESForNodejs.decrypt(resp, (BaseApplication.instance as BaseApplication).password)
            responseBody = ResponseBody.create(responseBody.contentType(), result)
        }catch (e:Exception){
            // The body is closed before rethrowing, here and in the parse failure below, so no
            // failure path leaves it open.
            responseBody.close()
            throw RuntimeException(e)
        }
        var result : T? = null
        try {
            val jsonReader = gson.newJsonReader(responseBody.charStream())
            result = adapter.read(jsonReader)
        }catch (e:Exception){
            responseBody.close()
            throw RuntimeException(e)
        }
        responseBody.close()
        return result
    }
}
