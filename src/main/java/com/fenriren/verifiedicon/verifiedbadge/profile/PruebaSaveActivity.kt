/*
 * Takes an image sent as a byte array in the "image" intent extra, decodes it into a bitmap and
 * shows it in the layout's ImageView, after starting the mobile ads SDK.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class PruebaSaveActivity : AppCompatActivity() {
    private lateinit var adview: AdView
    private lateinit var image: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prueba_save)
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-3940256099942544~3347511713")


        image = findViewById(R.id.ivpruebaM)

        // When the extra is missing, the array is null, so decoding is skipped and the view keeps
        // whatever the layout gives it.
        val byteArray = intent.getByteArrayExtra("image")
        byteArray?.let {
            // The whole array is decoded from offset 0; bytes that can't be decoded give a null
            // bitmap, which leaves the view with no image.
            val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            image.setImageBitmap(bitmap)
        }

    }

    companion object {

        private val IMAGE_DIRECTORY = "/screenshots"
    }
}
