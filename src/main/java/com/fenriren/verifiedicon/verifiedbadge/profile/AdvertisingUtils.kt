package com.fenriren.verifiedicon.verifiedbadge.profile

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object AdvertisingUtils {

    /**
     * Opens the store page through the market: URI, or through the web URL where no app takes
     * that one.
     */
    fun openMarketURL(activity: Activity, webUrl: String, marketUrl: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
        }
    }
}
