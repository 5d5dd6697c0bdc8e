/*
 * Turns each outgoing request object into an encrypted JSON body. Gson's type adapter first writes
 * the value to JSON in an in-memory buffer. That JSON text is then encrypted with the
 * application's password and wrapped as the single "data" string field of the body that is sent.
 */
package com.mimevel.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.mimevel.BaseApplication
import com.mimevel.utils.AESForNodejs
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

class CustomRequestBody<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer, so readString
        // below sees the complete JSON rather than a partly written prefix.
        jsonWriter.close()
        try {
            val jsonData = buffer.readString(Charset.forName("utf-8"))
            // For example, a value serialized as {"id":1} is sent as {"data": "<ciphertext of
            // {"id":1}>"}, with the ciphertext inserted between the quotes as returned.
            return RequestBody.create(MEDIA_TYPE, "{\"data\": \""+AESForNodejs.encrypt(jsonData, (BaseApplication.instance as BaseApplication).password) + "\"}")
        }catch (e:Exception){
            // Any failure while reading or encrypting is rethrown unchecked, so callers get a
            // RuntimeException rather than an IOException.
            throw RuntimeException(e)
        }
    }

    companion object {
        private val UTF_8 = Charset.forName("UTF-8")
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
    }
}
