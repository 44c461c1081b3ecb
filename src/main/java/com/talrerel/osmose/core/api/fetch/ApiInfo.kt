/*
 * Holds the fetch plan for one endpoint. The init block copies its URLs, name and direct call,
 * then callers fill apiTypes and register per-type calls through addCall. For TALREREL, the
 * useCachedJsons flag and the endpoint's compatibility flags choose between the cached URL list
 * and the endpoint's single direct call. Both callsFor and apiSteps apply that same choice, so the
 * calls returned and the steps counted stay consistent.
 */
package com.talrerel.osmose.core.api.fetch

import com.talrerel.osmose.core.util.Pair2
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import java.io.Serializable
import kotlin.math.floor

class ApiInfo(
    endpoint: APIEndpoint,
    private val useCachedJsons: Boolean
) : Serializable {

    val endpoint: APIEndpoint
    val diffUrl: String?
    val toRemoveUrl: String?
    val apiName: String
    val basicCall: ApiCall?
    private val cachedUrls: MutableList<ApiCall> = ArrayList()
    val apiTypes: MutableList<ApiType> = ArrayList()
    /**
     * Groups registered calls per type, keyed in order of each type's first appearance; callsFor
     * never reads a TALREREL entry from this map.
     */
    val specialTypesData: MutableMap<ApiType, MutableList<ApiCall>> = LinkedHashMap()

    var computedStepsForDiff = 0

    /**
     * Replaces the cached URL list instead of appending to it. Each pair becomes a GET call of
     * type TALREREL.
     */
    fun setTalrerelCachedUrls(toAdd: List<Pair2<String, Long>>) {
        val pairs = cachedUrls
        pairs.clear()
        for ((first, second) in toAdd) {
            val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, first, second, null, null)
            pairs.add(call)
        }
    }

    fun addCall(call: ApiCall, isLast: Boolean) {
        // Creates the list for a type on its first call so that later calls of that type append to
        // it.
        var apiCalls = specialTypesData[call.type]
        if (apiCalls == null) {
            apiCalls = ArrayList()
            specialTypesData[call.type] = apiCalls
        }
        apiCalls.add(call)
        // The split is computed only once the caller marks the last call, when the list size is
        // final.
        if (isLast) {
            // Spread the type's UI steps over its calls; the last call takes the rounding remainder
            val steps = call.type.uiSteps()
            val callToSteps = call.type.preCalculatedSteps()
            if (apiCalls.isEmpty() || steps == 0) {
                callToSteps.clear()
                return
            }
            var counts = 0
            var actualSteps = 0.0
            // Each call gets the floor difference of a running total. For 5 steps over 3 calls the
            // increment is 1.667, giving 1, 2 and 2.
            for (i in apiCalls.indices) {
                val intStep = floor(actualSteps).toInt()
                actualSteps += steps.toDouble() / apiCalls.size.toDouble()
                val intNextStep = floor(actualSteps).toInt()
                val stepsToDo = intNextStep - intStep
                callToSteps[i] = stepsToDo
            }
            for (value in callToSteps.values) {
                counts += value
            }
            // Floating-point drift can leave the sum short, for example a total of 4.999 flooring
            // to 4, so the last call absorbs the difference.
            if (counts != steps) {
                val lastIndex = apiCalls.size - 1
                callToSteps[lastIndex] = callToSteps[lastIndex]!! + (steps - counts)
            }
        }
    }

    /**
     * Server diff is never used when reading cached JSONs.
     */
    fun useServerDiff(): Boolean {
        // Only for a fresh fetch on a diff-compatible endpoint that includes the Talrerel API
        return if (useCachedJsons || !endpoint.isDiffCompatible) {
            false
        } else {
            for (type in apiTypes) {
                if (type === ApiType.TALREREL) {
                    return true
                }
            }
            false
        }
    }

    /**
     * For TALREREL, cached URLs are used only when both the flag and the endpoint allow it.
     * Otherwise the endpoint's single direct call is used, or an empty list if it has none.
     */
    fun callsFor(apiType: ApiType): List<ApiCall> {
        return if (apiType === ApiType.TALREREL) {
            if (useCachedJsons && endpoint.isCachedJsonCompatible) {
                cachedUrls
            } else {
                val call = basicCall
                if (call == null) {
                    emptyList()
                } else {
                    arrayListOf(call)
                }
            }
        } else {
            specialTypesData[apiType] ?: emptyList()
        }
    }

    /**
     * Counts TALREREL as one step per call it would run, and every other type by its uiSteps.
     */
    fun apiSteps(): Int {
        var total = 0
        for (type in apiTypes) {
            if (type === ApiType.TALREREL) {
                total += if (useCachedJsons && endpoint.isCachedJsonCompatible) {
                    cachedUrls.size
                } else {
                    if (basicCall == null) 0 else 1
                }
            } else {
                total += type.uiSteps()
            }
        }
        return total
    }

    override fun toString(): String {
        return "$endpoint with apis : $apiTypes"
    }

    init {
        this.endpoint = endpoint
        diffUrl = endpoint.diffUrl
        toRemoveUrl = endpoint.toRemoveUrl
        // Construction throws a NullPointerException if the endpoint has no apiName.
        apiName = endpoint.apiName!!
        basicCall = endpoint.directCall()
    }
}
