// Stand-in for the Google Mobile Ads SDK: no ad server is reached and no ad is drawn. It keeps
// only the members the app calls, and answers loads the way the SDK does, on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    /** No device is registered as a test device. */
    fun isTestDevice(context: Context) = false

    class Builder {
        /** The extras are for the ad network, which is not reached here. */
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle) = this

        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
    open fun onAdLeftApplication() {}
}

/** A banner's place in a layout; it stays empty. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener = AdListener()
    var isLoaded = false
        private set

    /** Answers after the caller returns, on the main thread: the ad is loaded. */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            adListener.onAdLoaded()
        }
    }

    /** Uses the loaded ad up; with nothing to display, it is opened and closed at once. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener.onAdOpened()
        adListener.onAdClosed()
    }
}
