// Stand-in for the AndroidNetworking library (Fast Android Networking), which no registry reached here
// serves: just the calls the app makes. It really performs the HTTP GET, off the main thread, and
// delivers the parsed JSONObject or an ANError on the main thread.
package com.androidnetworking

import android.os.Handler
import android.os.Looper
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

object AndroidNetworking {
    fun get(url: String) = ANRequest.GetRequestBuilder(url)
}

class ANRequest(private val url: String, private val useCaches: Boolean) {
    class GetRequestBuilder(private val url: String) {
        private var useCaches = true
        /**
         * The tag is ignored here, so requests cannot be cancelled by tag as
         * AndroidNetworking.cancel allows in Fast Android Networking.
         */
        fun setTag(tag: Any) = this
        fun doNotCacheResponse() = apply { useCaches = false }
        fun getResponseOnlyFromNetwork() = apply { useCaches = false }
        fun build() = ANRequest(url, useCaches)
    }

    fun getAsJSONObject(listener: JSONObjectRequestListener) {
        val main = Handler(Looper.getMainLooper())
        thread {
            val result = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.useCaches = useCaches
                val code = connection.responseCode
                if (code !in 200..299) ANError("HTTP $code", code)
                else JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                ANError(e.toString(), 0)
            }
            main.post { if (result is JSONObject) listener.onResponse(result) else listener.onError(result as ANError) }
        }
    }
}
