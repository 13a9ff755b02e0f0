package com.fenriren.verifiedicon.verifiedbadge.profile

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal

import java.net.MalformedURLException
import java.net.URL

class MainActivity : AppCompatActivity() {

    private lateinit var adview: AdView
    private lateinit var interstitial: InterstitialAd


    private lateinit var pbLoading: ProgressBar
    private lateinit var startBtn: Button

    lateinit var form: ConsentForm

    // This line is going to execute WHEN THE APP HAS BEEN OPEN //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()

        // this line  Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

        // Requests the consent status for the publisher ids and shows the consent form when needed
        val publisherIds = arrayOf("pub-0123456789012345")
        val consentInformation = ConsentInformation.getInstance(this)
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                when (consentStatus) {
                    ConsentStatus.PERSONALIZED -> {
                        mostrarPersonalizados()
                    }
                    ConsentStatus.NON_PERSONALIZED -> {
                        mostrarNoPersonalizados()
                    }
                    else -> {
                    }
                }

                // Only UNKNOWN can open the form, and only when the request location is in the EEA
                // or can't be determined. Elsewhere no form is built and the banner keeps the
                // plain request made in onCreate.
                if (consentStatus === ConsentStatus.UNKNOWN) {
                    if (consentInformation.isRequestLocationInEeaOrUnknown) {
                        var privacyUrl: URL? = null
                        try {
                            privacyUrl = URL("https://privacy-policy.example/policy/")
                        } catch (e: MalformedURLException) {
                            e.printStackTrace()
                        }

                        // privacyUrl stays null if the URL fails to parse, and the builder is
                        // given null in that case.
                        form = ConsentForm.Builder(this@MainActivity, privacyUrl)
                                .withListener(object : ConsentFormListener() {
                                    override fun onConsentFormLoaded() {
                                        super.onConsentFormLoaded()
                                        Log.d("SplashScreen", "Consent form Loaded ")
                                        // The form is shown only once loading finishes. Calling
                                        // show before this callback has nothing ready to display.
                                        showConsentForm()
                                    }

                                    override fun onConsentFormOpened() {
                                        super.onConsentFormOpened()
                                        Log.d("SplashScreen", "Consent form opened ")
                                    }

                                    override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                                        super.onConsentFormClosed(consentStatus, userPrefersAdFree)
                                        Log.d("SplashScreen", "Consent form Closed ")
                                        if (consentStatus == ConsentStatus.NON_PERSONALIZED) mostrarNoPersonalizados()
                                    }

                                    override fun onConsentFormError(errorDescription: String?) {
                                        super.onConsentFormError(errorDescription)
                                        Log.d("ERROR222", errorDescription)
                                        // If the form fails, no choice was made: the code falls back
                                        // to non-personalized ads and keeps the status UNKNOWN, so the
                                        // form is offered again on the next start.
                                        mostrarNoPersonalizados()
                                        ConsentInformation.getInstance(this@MainActivity).setConsentStatus(ConsentStatus.UNKNOWN)
                                    }
                                })
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .build()

                        form.load()
                    }
                }
            }

            // On failure nothing is reloaded, and the banner keeps the default request from
            // onCreate.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {

            }
        })

        // LINK TO ACTIVITY XML //
        pbLoading = findViewById(R.id.pbLoading)
        startBtn = findViewById(R.id.buttonStart)


        ///////////////////////////////////////////////////////////////////////////////// GO TO NEXT VIEW ///////////////////////////////////////////////////////////////////////////////////////////////

        startBtn.setOnClickListener {
            // When an interstitial is shown, navigation is left to onAdClosed. Otherwise the click
            // moves on at once, so the user is never stuck waiting on an ad.
            if (interstitial.isLoaded) {
                interstitial.show()
            } else {
                goNextView()
            }
        }

        // This code allow the button to disapear and then appear while when is necessary

        startBtn.visibility = View.GONE

        //  CODE FOR A BUTTON
        // The start button stays hidden for 4500 ms, so clicks can't reach its listener until
        // then.
        Handler().postDelayed({
            pbLoading.visibility = View.GONE
            startBtn.visibility = View.VISIBLE
        }, 4500)

        // Taking the ID of the Ad view from the xml ( ID view is going to viewed)
        adview = findViewById(R.id.adView)

        //Taking information for Admob
        val adRequest = AdRequest.Builder().build()
        // This request goes out regardless of consent. The consent callback runs asynchronously
        // and may later reload the banner with a personalized or non-personalized request.
        adview.loadAd(adRequest)

        // ADMOB: This is the code for using ADMOB
        interstitial = InterstitialAd(this)
        interstitial.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        val adRequest1 = AdRequest.Builder().build()
        interstitial.loadAd(adRequest1)

        // We detect Listener to trigger the executions
        interstitial.adListener = object : AdListener() {

            override fun onAdLoaded() {}

            override fun onAdFailedToLoad(errorCode: Int) {}

            // when is closed we can enter again to the app
            override fun onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                // Request For New Ad
                interstitial.loadAd(AdRequest.Builder().build())
                // A new interstitial is requested before leaving, so a later click on the start
                // button can show one again.
                goNextView()
            }

            override fun onAdLeftApplication() {}

            override fun onAdOpened() {

            }
        }

    }


    ///////////////////////////////////////////////////////////////////////////////// FUNCTIONS ///////////////////////////////////////////////////////////////////////////////////////////////

    fun mostrarNoPersonalizados() {
        Log.d("NOPER", "ENTRANOPER")
        adview = findViewById(R.id.adView)
        // The extras bundle marks the request as non-personalized. Building it also stores
        // NON_PERSONALIZED as the consent status.
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, anunciosNoPersonalizados()).build()
        adview.loadAd(adRequest)
    }


    fun mostrarPersonalizados() {
        val consentInformation = ConsentInformation.getInstance(this@MainActivity)
        // This stores PERSONALIZED as the consent status.
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
        Log.d("PERRRRRR", "ENTRAPER")
        adview = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adview.loadAd(adRequest)
    }

    protected fun showConsentForm() {
        // form is lateinit and is assigned only in the UNKNOWN branch of the consent callback.
        // Calling this before that assignment throws UninitializedPropertyAccessException.
        form.show()
    }

    fun anunciosNoPersonalizados(): Bundle {
        val consentInformation = ConsentInformation.getInstance(this@MainActivity)
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        val nonPersonalizedAdsBundle = Bundle()
        // The flag is passed as the string "1", not as an int.
        nonPersonalizedAdsBundle.putString("npa", "1")
        return nonPersonalizedAdsBundle
    }

    fun goNextView() {
        // The information move to another activity
        startActivity(Intent(this, TutoActivity::class.java))

    }

}
