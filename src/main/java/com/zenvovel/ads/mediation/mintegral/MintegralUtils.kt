/*
 * Pushes the current personalized-ads consent and child-directed setting into the Mintegral SDK.
 * Each setter runs inside runCatching, so an SDK exception is swallowed and the other setter still
 * runs.
 */
package com.zenvovel.ads.mediation.mintegral

import android.content.Context
import com.zenvovel.ads.AdSettings
import com.zenvovel.ads.consent.ConsentManager

internal object MintegralUtils {

    /* PUBLIC METHODS */

    fun update(context: Context) {
        setConsent(context)
        setCoppaStatus(context)
    }

    /* HELPERS */

    private fun setConsent(
        context: Context,
        granted: Boolean = ConsentManager.canRequestPersonalizedAds(context)
    ) = runCatching {
        // 1 when personalized ads are allowed, 0 otherwise
        val status = if (granted) 1 else 0
        MintegralAdapter.sdk.setConsentStatus(context, status)
    }

    /**
     * The default reads AdSettings on each call, so changes take effect on the next update.
     */
    private fun setCoppaStatus(
        context: Context,
        enable: Boolean = AdSettings.isChildDirected(context),
    ) = runCatching { MintegralAdapter.sdk.setCoppaStatus(context, enable) }

}
