// Stand-in for the Zenvovel ads SDK's consent manager, which no registry here serves.
package com.zenvovel.ads.consent

import android.content.Context

object ConsentManager {
    var personalizedAdsAllowed = false

    fun canRequestPersonalizedAds(context: Context) = personalizedAdsAllowed
}
