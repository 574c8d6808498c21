// Stand-in for the weather API client library, which no registry serves: a small replacement
// written from the project's calls. Shared part: one HTTP GET whose JSON body Gson parses, run on
// a thread of its own, with the result handed to one of two callbacks on the main thread.
package ch.soon.weather

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal fun <T> requestJson(url: String, type: Class<T>, onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) {
    Thread {
        val result = runCatching {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP ${connection.responseCode} from $url")
                }
                connection.inputStream.reader().use { Gson().fromJson(it, type) }
            } finally {
                connection.disconnect()
            }
        }
        Handler(Looper.getMainLooper()).post { result.fold(onSuccess, onFailure) }
    }.start()
}
