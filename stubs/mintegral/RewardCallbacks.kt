// Stand-in for the Mintegral SDK's internal reward callback type (com.mbridge.msdk.video.bt.module.b.g),
// which its rewarded handlers take and RewardVideoListener extends; no registry here serves it.
package com.mbridge.msdk.video.bt.module.b

import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

interface g {
    fun onLoadSuccess(ids: MBridgeIds)
    fun onVideoLoadSuccess(ids: MBridgeIds)
    fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String?)
    fun onAdShow(ids: MBridgeIds)
    fun onShowFail(ids: MBridgeIds, errorMsg: String?)
    fun onVideoAdClicked(ids: MBridgeIds)
    fun onVideoComplete(ids: MBridgeIds)
    fun onEndcardShow(ids: MBridgeIds)
    fun onAdClose(ids: MBridgeIds, info: RewardInfo?)
}
