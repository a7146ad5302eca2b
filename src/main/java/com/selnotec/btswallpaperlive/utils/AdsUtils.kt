/*
 * Passes the activity and onRewarded straight to RewardedAd.show.
 */
package com.selnotec.btswallpaperlive.utils

import android.app.Activity
import ads.RewardedAd

object AdsUtils {
    fun showReward(activity: Activity, onRewarded: () -> Unit) = RewardedAd.show(activity, onRewarded)
}
