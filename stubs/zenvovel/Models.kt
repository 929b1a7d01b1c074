// Stand-in for the Zenvovel ads SDK's models, which no registry here serves.
package com.zenvovel.ads.models

/** The settings the host hands an adapter for one ad: appId, appKey, placementId, unitId, bidToken. */
class Extras(private val values: Map<String, String>) {
    fun getString(key: String): String? = values[key]
}

data class AdSize(val width: Int, val height: Int)
