package com.talrerel.osmose.android.api

import com.talrerel.osmose.core.controller.exceptions.HttpDownloadException
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import io.reactivex.Single
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The calls that send data to the content server, beside [Api]'s downloads: the cart's quote,
 * posted to the quote connector, which answers the id of the quote it created.
 */
object ApiClient {

    /** Posts the quote data as JSON; a refusal fails with the server's HTTP code. */
    fun request(data: Map<String, Any>): Single<String> = Single.fromCallable {
        val call = APIEndpoint.QUOTE_CONNECTOR.directCall()!!
        val connection = URL(Api.base(null) + call.url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = call.mode.name
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(JSONObject(data).toString().toByteArray(Charsets.UTF_8)) }
            if (connection.responseCode / 100 != 2) {
                throw HttpDownloadException(connection.responseCode, "${call.url} answered ${connection.responseCode}")
            }
            val answer = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            JSONObject(answer).getString("id")
        } finally {
            connection.disconnect()
        }
    }
}
