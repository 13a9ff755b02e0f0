/*
 * Shows a tutorial screen whose next button opens EditProfileActivity, first showing an
 * interstitial ad when one has loaded. The ad listener's close callback requests a fresh ad and
 * then navigates, so both the ad path and the no-ad path end in goNext.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class TutoActivity : AppCompatActivity() {
    lateinit var interstitial: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tuto)
        interstitial = InterstitialAd(this)
        interstitial.adUnitId = "YOUR_AD_UNIT_ID"
        interstitial.loadAd(AdRequest.Builder().build())
        interstitial.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
                // Preload the next interstitial before moving on
                interstitial.loadAd(AdRequest.Builder().build())
                goNext()
            }
        }
        findViewById<Button>(R.id.bntNextTuto).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // If no ad has finished loading, whether it is still loading or has failed,
                // navigation happens at once instead of waiting.
                if(interstitial.isLoaded)
                    interstitial.show()
                else{
                    goNext()
                }
            }
        })
    }
    /**
     * Starts EditProfileActivity without finishing this one, so pressing back returns to the
     * tutorial.
     */
    fun goNext(){
        startActivity(Intent(this, EditProfileActivity::class.java))
    }
}
