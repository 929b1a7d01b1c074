// Stand-in for the Zenvovel ads SDK's logger, which no registry here serves.
package com.zenvovel.ads.logging

import android.util.Log

open class BaseLogger(private val tag: String) {
    fun d(message: String) {
        Log.d(tag, message)
    }
}
