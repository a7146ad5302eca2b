// Stand-in for a rewarded-ad service: a plain dialog whose button earns the reward.
package ads

import android.app.Activity
import android.app.AlertDialog

object RewardedAd {
    fun show(activity: Activity, onRewarded: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage("Rewarded ad (stand-in)")
            .setPositiveButton("Earn reward") { _, _ -> onRewarded() }
            .setNegativeButton("Close", null)
            .show()
    }
}
