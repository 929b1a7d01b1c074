// Stand-in for the Zenvovel ads SDK's reward model, which no registry here serves.
package com.zenvovel.ads.rewarded.models

data class Reward(val amount: Int, val name: String?, val verified: Boolean)
