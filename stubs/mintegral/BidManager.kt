// Stand-in for the Mintegral SDK's bidding token (com.mbridge.msdk.mbbid.out), which no registry
// here serves: one buyer id per app install, kept in the app's preferences.
package com.mbridge.msdk.mbbid.out

import android.content.Context
import java.util.UUID

object BidManager {
    fun getBuyerUid(context: Context): String {
        val preferences = context.getSharedPreferences("mbridge", Context.MODE_PRIVATE)
        return preferences.getString("buyerUid", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("buyerUid", it).apply() }
    }
}
