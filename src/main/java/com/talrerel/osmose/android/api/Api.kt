package com.talrerel.osmose.android.api

import android.content.Context
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.api.fetch.ApiInfo
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The content server's calls: each url of the api is relative to the server address, which is
 * the setting [serverUrl], or else the string resource content_server_url. Answers are JSON: a
 * list of items, or one item.
 */
object Api {

    /** The content server's address; when null, the content_server_url resource is read. */
    @JvmStatic
    var serverUrl: String? = null

    /** One call of each of the endpoint's calls, each with the items it answers. */
    fun calls(context: Context, apiInfo: ApiInfo): List<Pair<ApiCall, Flowable<APIContent>>> {
        val base = base(context)
        return apiInfo.apiTypes.flatMap { apiInfo.callsFor(it) }.map { call ->
            Pair(call, Flowable.defer { items(request(base, call.url, call.mode, call.postBody)) })
        }
    }

    /** The server's current date, the date the next diff asks from. */
    fun getCurrentDate(context: Context): Observable<Date> {
        val base = base(context)
        return Observable.fromCallable {
            val answer = request(base, APIEndpoint.TIME.directCall()!!.url, ApiCallMode.GET, null) as JSONObject
            Date(answer.getString("date"))
        }
    }

    /** The ids, among the given ones, the server no longer holds (its to_remove answer). */
    fun diff(apiInfo: ApiInfo, ids: List<Long>, lastUpdate: com.google.common.base.Optional<String>): Flowable<List<Long>> {
        val base = base(null)
        return Flowable.fromCallable {
            val body = JSONObject().put("ids", JSONArray(ids))
            if (lastUpdate.isPresent) body.put("since", lastUpdate.get())
            val answer = request(base, apiInfo.toRemoveUrl!!, ApiCallMode.POST, body.toString()) as JSONArray
            (0 until answer.length()).map { answer.getLong(it) }
        }
    }

    /** The items added or changed since the last update, or all of them when there was none. */
    fun diff(apiInfo: ApiInfo, lastUpdate: com.google.common.base.Optional<String>): Flowable<APIContent> {
        val base = base(null)
        return Flowable.defer {
            val query = if (lastUpdate.isPresent) "?since=" + URLEncoder.encode(lastUpdate.get(), "UTF-8") else ""
            items(request(base, apiInfo.diffUrl!! + query, ApiCallMode.GET, null))
        }
    }

    internal fun base(context: Context?): String {
        val url = serverUrl ?: context?.getString(R.string.content_server_url)
        if (url.isNullOrEmpty()) {
            throw IllegalStateException("No content server address is set")
        }
        return if (url.endsWith("/")) url else "$url/"
    }

    private fun request(base: String, path: String?, mode: ApiCallMode, body: String?): Any {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 30000
            if (mode == ApiCallMode.POST) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write((body ?: "").toByteArray(Charsets.UTF_8)) }
            }
            if (connection.responseCode / 100 != 2) {
                throw IOException("$mode $path answered ${connection.responseCode}")
            }
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            return JSONTokener(text).nextValue()
        } finally {
            connection.disconnect()
        }
    }

    private fun items(answer: Any): Flowable<APIContent> = when (answer) {
        is JSONArray -> Flowable.fromIterable((0 until answer.length()).map { item(answer.getJSONObject(it)) })
        is JSONObject -> Flowable.just(item(answer))
        else -> Flowable.empty()
    }

    @Suppress("UNCHECKED_CAST")
    private fun item(json: JSONObject): APIContent = APIContent(value(json) as Map<String, Any>, true)

    /** JSON as the caches read it: maps, lists, texts, booleans and every number as a Double. */
    private fun value(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().filter { !json.isNull(it) }.associateWith { value(json.get(it))!! }.toMutableMap()
        is JSONArray -> (0 until json.length()).map { value(json.get(it)) }.toMutableList()
        is Number -> json.toDouble()
        else -> json
    }
}
