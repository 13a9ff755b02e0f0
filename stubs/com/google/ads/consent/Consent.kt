// Stand-in for the Google consent SDK: no server is asked, so the location is always taken as in
// the EEA or unknown. The consent status is kept in the app's preferences across starts, and the
// form is a plain dialog offering the options the builder asked for. Like the SDK's form, which
// is fetched, it fails to load when no network is connected.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}
    open fun onConsentFormError(errorDescription: String?) {}
}

class ConsentInformation private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    val isRequestLocationInEeaOrUnknown = true

    /** Answers after the caller returns, on the main thread, with the stored status. */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onConsentInfoUpdated(ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name)!!))
        }
    }

    fun setConsentStatus(consentStatus: ConsentStatus) {
        preferences.edit().putString("status", consentStatus.name).apply()
    }

    companion object {
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}

class ConsentForm private constructor(private val builder: Builder) {

    fun load() {
        val network = (builder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (builder.privacyUrl == null) builder.listener.onConsentFormError("No privacy policy URL")
        else if (network?.isConnected != true) builder.listener.onConsentFormError("No network")
        else builder.listener.onConsentFormLoaded()
    }

    fun show() {
        builder.listener.onConsentFormOpened()
        val options = builder.options
        AlertDialog.Builder(builder.context)
            .setTitle("Ads")
            .setItems(options.map { if (it == ConsentStatus.PERSONALIZED) "Personalized ads" else "Non-personalized ads" }.toTypedArray()) { _, which ->
                ConsentInformation.getInstance(builder.context).setConsentStatus(options[which])
                builder.listener.onConsentFormClosed(options[which], false)
            }
            .setCancelable(false)
            .show()
    }

    class Builder(val context: Context, val privacyUrl: URL?) {
        var listener: ConsentFormListener = object : ConsentFormListener() {}
        val options = mutableListOf<ConsentStatus>()

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }

        fun withPersonalizedAdsOption() = apply { options += ConsentStatus.PERSONALIZED }

        fun withNonPersonalizedAdsOption() = apply { options += ConsentStatus.NON_PERSONALIZED }

        fun build() = ConsentForm(this)
    }
}
