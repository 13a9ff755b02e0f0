/*
 * Fills a profile mock-up from intent extras (seven texts plus an optional image byte array) and
 * saves a capture of the linearToScreenShot layout as a JPEG in external storage. Pressing save
 * either stores the capture at once or, when an interstitial ad is loaded, shows the ad and stores
 * it from onAdClosed. Both paths check write permission, copy the view through its drawing cache,
 * write the file, hand it to the media scanner and then open a rating dialog. That dialog reports
 * back through this activity's RatingDialogListener methods, and ratings of 4 or 5 lead to the
 * app's store page.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.stepstone.apprating.AppRatingDialog
import com.stepstone.apprating.listener.RatingDialogListener

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.Calendar
import java.util.Random

/**
 * Implements RatingDialogListener so the dialog created with this activity in rating() can report
 * its buttons to the three overrides at the end.
 */
class SaveProfileActivity : AppCompatActivity(), RatingDialogListener {

    private lateinit var btnSave: Button
    private lateinit var rootView: View
    private lateinit var linScreenShot: LinearLayout
    /**
     * Assigned only when an "image" byte array extra is present; being lateinit, reading it
     * otherwise throws.
     */
    lateinit var bmp: Bitmap

    private lateinit var name: TextView
    private lateinit var username: TextView
    private lateinit var bio: TextView
    private lateinit var followers: TextView
    private lateinit var following: TextView
    private lateinit var pubs: TextView
    private lateinit var url: TextView
    private lateinit var img: ImageView


    private lateinit var interstitial: InterstitialAd
    private lateinit var adview: AdView

    companion object {
        /**
         * Appended to the external storage root path in saveImage2 to form the folder for saved
         * captures.
         */
        private val IMAGE_DIRECTORY = "/verified"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_profile)
        adview = findViewById(R.id.adView2)
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

        interstitial = InterstitialAd(this)
        interstitial.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // The first request is made here so that isLoaded can already be true when the save button
        // is pressed.
        interstitial.loadAd(AdRequest.Builder().build())

        interstitial.adListener = object : AdListener() {
            override fun onAdLoaded() {}

            override fun onAdFailedToLoad(errorCode: Int) {}

            override fun onAdOpened() {}

            override fun onAdLeftApplication() {

            }

            // Runs the save that the click handler deferred. It first requests a new ad so the
            // next save can show one again, then captures and stores the layout the same way as
            // the no-ad branch.
            override fun onAdClosed() {
                interstitial.loadAd(AdRequest.Builder().build())

                val vista = findViewById<View>(R.id.linearToScreenShot)
                // When this returns false, the system prompt may just have been opened and nothing
                // is saved this time; the user has to press save again after granting.
                val permission=isStoragePermissionGranted()
                if (permission) {
                    var bitmap = takescreenshotOfRootView(vista)
                    saveImage2(bitmap)
                    Toast.makeText(this@SaveProfileActivity, getString(R.string.MsgImageSaved), Toast.LENGTH_LONG).show()
                }else{
                    Toast.makeText(this@SaveProfileActivity, getString(R.string.MsgNoPermission ), Toast.LENGTH_SHORT).show()

                }

                // Shown whether the save happened or not.
                rating()


            }
        }
        name =  findViewById(R.id.display_name)
        username =  findViewById(R.id.profileUsernaName)
        img =  findViewById(R.id.profile_image)
        bio =  findViewById(R.id.description_profile)
        followers =  findViewById(R.id.tvFollowers)
        following =  findViewById(R.id.tvFollowing)
        pubs =  findViewById(R.id.tvPosts)
        url =  findViewById(R.id.website)
        linScreenShot =  findViewById(R.id.linearToScreenShot)
        btnSave =  findViewById(R.id.buttonSave)


        // getStringExtra returns null for a missing key, and toString() on a null reference yields
        // the text null, which setText below then displays.
        val strName= intent.getStringExtra("name")
        val strUsername= intent.getStringExtra("username")
        val strDescription= intent.getStringExtra("description")
        val strFollowers= intent.getStringExtra("followers")
        val strFollowing= intent.getStringExtra("following")
        val strPubs= intent.getStringExtra("pubs")
        val strUrl= intent.getStringExtra("url")

        val byteArray = intent.getByteArrayExtra("image")
        if(byteArray!=null) {
            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            img.setImageDrawable(null)
            img.setBackground(null)
            // The decoded bitmap is replaced by the result of CircleTransform before being shown.
            bmp = CircleTransform().transform(bmp)
            img.setImageBitmap(bmp);

        }
        //set Text
        name.setText(strName.toString().trim())
        username.setText(strUsername.toString().trim())
        bio.setText(strDescription.toString().trim())
        followers.setText(strFollowers.toString().trim())
        following.setText(strFollowing.toString().trim())
        pubs.setText(strPubs.toString().trim())


        //Check if the url is not nul.
        if(strUrl!=null){url.setText(strUrl.toString().trim())}


        // Refers to the same layout as linScreenShot, looked up from the window's decor view.
        rootView =  window.decorView.findViewById(R.id.linearToScreenShot)
        
        val vista = findViewById<View>(R.id.linearToScreenShot)
        // measure and layout inside convertToBitmap2 give the view a size before getBitmap copies
        // its drawing cache on the next line, because the activity has not had its first layout
        // pass yet in onCreate.
        var bitmap = vista.convertToBitmap2()
         
        bitmap = getBitmap(vista)


        // With a loaded interstitial the save waits for onAdClosed; without one it runs here at
        // once, followed by rating().
        findViewById<Button>(R.id.buttonSave).setOnClickListener {


            if(interstitial.isLoaded) {
                interstitial.show()
            }else{
                val permission=isStoragePermissionGranted()
                if (permission) {
                    var bitmap = takescreenshotOfRootView(vista)
                    saveImage2(bitmap)


                    Toast.makeText(this, getString(R.string.MsgImageSaved), Toast.LENGTH_LONG).show()
                }else{
                    Toast.makeText(this, getString(R.string.MsgNoPermission ), Toast.LENGTH_SHORT).show()

                }

                rating()
            }

        }


        adview = findViewById(R.id.adView2)
        val adRequestDownload = AdRequest.Builder().build()
        adRequestDownload.isTestDevice(this)
        adview.loadAd(adRequestDownload)
    }

    /**
     * Measures with UNSPECIFIED specs so the view takes the size it asks for, lays it out at the
     * origin and draws it onto a fixed 2500 by 2500 ARGB_8888 bitmap. Content beyond that square
     * is clipped, and smaller content leaves the rest transparent. At 4 bytes per pixel the bitmap
     * holds 25,000,000 bytes.
     */
    fun View.convertToBitmap2(): Bitmap {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
        val width = 2500
        val height = 2500
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(canvas)
        return bitmap
    }




    /**
     * createBitmap copies the cached bitmap before the cache is switched off, because turning it
     * off destroys the cache. The view needs a nonzero laid-out size, otherwise drawingCache can
     * be null.
     */
    fun getBitmap(view: View): Bitmap {
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        return bitmap
    }

    fun takescreenshotOfRootView(v: View): Bitmap {
        return getBitmap(v)
    }


    /**
     * Names the file Image-n.jpg with n from nextInt(10000), so n is in 0..9999 and for example n
     * = 42 gives Image-42.jpg. An existing file with that name is deleted first, so a repeated n
     * replaces an earlier image. Failures are only printed.
     */
    private fun saveImage(finalBitmap: Bitmap) {
        val root = Environment.getExternalStorageDirectory().toString()
        val myDir = File("$root/saved_images")
        myDir.mkdirs()
        val generator = Random()
        var n = 10000


        n = generator.nextInt(n)

        val fname = "Image-$n.jpg"
        val file = File(myDir, fname)
        if (file.exists()) file.delete()
        try {
            val out = FileOutputStream(file)

            // use closes the stream even when compress or flush throws.
            out.use {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On API 23 and up this checks WRITE_EXTERNAL_STORAGE at run time. If the permission is
     * missing, it starts the system request with request code 2 and returns false right away,
     * since the answer arrives later. Below API 23 it returns true.
     */
    fun isStoragePermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                true
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    2
                )
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
             return true
        }

    }


    /**
     * Compresses to JPEG at quality 100 in memory, then writes the bytes to a file named by the
     * current millisecond clock value plus .jpg. Two saves in the same millisecond share a name,
     * and FileOutputStream then overwrites the first. Returns the absolute path, or an empty
     * string after an IOException.
     */
    fun saveImage2(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)


        val imageDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY
        )
        Log.d("fee", imageDirectory.toString())
        // have the object build the directory structure, if needed.
        if (!imageDirectory.exists()) {

            imageDirectory.mkdirs()
        }

        try {
            Log.d("heel", imageDirectory.toString())
            val f = File(
                imageDirectory, (Calendar.getInstance()
                    .timeInMillis).toString() + ".jpg"
            )
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.use { fo.write(bytes.toByteArray()) }
            // Passing the path to the media scanner lets gallery apps list the new image; the null
            // callback means completion is not observed.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(f.path),
                arrayOf("image/jpeg"), null
            )

            return f.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    }


    /**
     * The five note descriptions go with star ratings 1 to 5, and the dialog opens at 5. The
     * answer arrives in onPositiveButtonClicked, onNegativeButtonClicked or
     * onNeutralButtonClicked.
     */
    fun rating() {
        AppRatingDialog.Builder()
            .setPositiveButtonText("Send Rating")
            .setNegativeButtonText("Cancel")
            .setNoteDescriptions(Arrays.asList("Very Bad", "Bad", "Good", "Very Goog", "Excellent"))
            .setDefaultRating(5)
            .setTitle("Rate this app")
            .setDescription("Help us to improve")
            .create(this)
            .show()
    }

    override fun onNegativeButtonClicked() {
        Log.e("","rate cancelled");

    }

    override fun onNeutralButtonClicked() {
        Log.e("","rate neutral");

    }

    /**
     * A rate of 1 to 3 shows a thank-you dialog whose two buttons only dismiss it. A rate of 4 or
     * 5 passes both the web URL and the market URL for this package to
     * AdvertisingUtils.openMarketURL.
     */
    override fun onPositiveButtonClicked(rate: Int, comment: String) {


        if(rate <=3){
            val  builder = AlertDialog.Builder(this)
            builder.setTitle("Thanks");
            builder.setMessage("Thank you. Done!");
            builder.setCancelable(false)
            builder.setPositiveButton("Accept",{
                    dialog: DialogInterface?, which: Int -> })

            builder.setNegativeButton(getString(R.string.CancelDialog),{
                    dialog: DialogInterface?, which: Int ->
            })
            builder.show()
        }else{

            // With a rate of 4, for example, both URLs end in this app's package name, so they
            // point to its own listing.
            val appPackageName = packageName
            val pathToDownload = "https://play.google.com/store/apps/details?id=$appPackageName"
            val url = "market://details?id=$appPackageName"
            AdvertisingUtils.openMarketURL(this, pathToDownload, url)

        }

    }


}
