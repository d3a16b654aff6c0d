package com.elberio.gtoolpro

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP calls. Both run on the IO dispatcher, so callers on the main thread may use them,
 * and both return null on any failure (no connection, an HTTP error status, an exception).
 */
class NetworkRequest {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    suspend fun downloadTextFile(url: String): String? = execute(Request.Builder().url(url).build())

    suspend fun sendPostRequest(url: String, params: Map<String, String>): String? {
        val form = FormBody.Builder()
        params.forEach { (key, value) -> form.add(key, value) }
        return execute(Request.Builder().url(url).post(form.build()).build())
    }

    private suspend fun execute(request: Request): String? = withContext(Dispatchers.IO) {
        try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
