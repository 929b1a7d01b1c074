// Stand-in for the Zenvovel ads SDK (com.zenvovel.ads), the host that loads the Mintegral adapter;
// no registry here serves it. Ad serving is not rebuilt: it keeps what it is given.
package com.zenvovel.ads

import android.content.Context

object ZenvovelSdk {
    var appKey: String? = null
        private set

    fun initialize(context: Context, appKey: String) {
        this.appKey = appKey
    }
}

enum class AdError { INVALID_PARAMS, NO_FILL, RENDER_ERROR }

class AdException(val error: AdError) : Exception(error.name)

/** The app's privacy setting for child-directed treatment, copied into each network. */
object AdSettings {
    var childDirected = false

    fun isChildDirected(context: Context) = childDirected
}
