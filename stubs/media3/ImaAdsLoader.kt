// Stand-in for media3's IMA extension (androidx.media3.exoplayer.ima.ImaAdsLoader), which no
// registry here serves. No ad server can be reached, so each start publishes an ad-free playback
// state, so that the content plays, and then reports the ad load error.
package androidx.media3.exoplayer.ima

import android.content.Context
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import java.io.IOException

@UnstableApi
class ImaAdsLoader private constructor() : AdsLoader {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build() = ImaAdsLoader()
    }

    /** Ads are never played here, so the player is not needed. */
    override fun setPlayer(player: Player?) {}

    override fun release() {}

    override fun setSupportedContentTypes(vararg contentTypes: Int) {}

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener
    ) {
        eventListener.onAdPlaybackState(AdPlaybackState(adsId))
        eventListener.onAdLoadError(
            AdsMediaSource.AdLoadException.createForAllAds(IOException("No ad server for ${adTagDataSpec.uri}")),
            adTagDataSpec
        )
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {}

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}

    override fun handlePrepareError(
        adsMediaSource: AdsMediaSource,
        adGroupIndex: Int,
        adIndexInAdGroup: Int,
        exception: IOException
    ) {}
}
