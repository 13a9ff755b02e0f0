/*
 * Robolectric tests of the profile view. They check that the texts are shown trimmed, that the
 * picture is cropped to its centred square and drawn round, that saving writes one numbered JPEG
 * into a verified folder on external storage only when write permission is granted, and that the
 * rating dialog leads to a thanks dialog or the store. JUnit builds a new test instance for each
 * test, so the putExtra calls made on profile in one test don't reach another.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveProfileActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every text is padded with spaces to show that the view trims them; url and image are left
     * for single tests to add.
     */
    private val profile = Intent(app, SaveProfileActivity::class.java).putExtra("name", " Ana ").putExtra("username", " ana ")
        .putExtra("description", " Hi ").putExtra("followers", " 10 ").putExtra("following", " 20 ").putExtra("pubs", " 30 ")
    private val folder = File(Environment.getExternalStorageDirectory(), "verified")

    private fun start() = Robolectric.buildActivity(SaveProfileActivity::class.java, profile).setup().get()

    private fun SaveProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileShowsTheTextsTrimmedAndTheCentreOfThePictureRound() {
        // A wide picture, blue on its left third: the centred square is red.
        val picture = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.RED)
        // Blue fills x 0 to 19 of 60, and the centred square starts at (60 - 20) / 2 = 20, so it
        // holds only red columns 20 to 39.
        Canvas(picture).drawRect(0f, 0f, 20f, 20f, Paint().apply { color = Color.BLUE })
        val bytes = ByteArrayOutputStream()
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        profile.putExtra("url", " ana.example ").putExtra("image", bytes.toByteArray())
        val activity = start()
        assertEquals(listOf("Ana", "ana", "Hi", "10", "20", "30", "ana.example"),
            listOf(R.id.display_name, R.id.profileUsernaName, R.id.description_profile, R.id.tvFollowers, R.id.tvFollowing, R.id.tvPosts, R.id.website).map { activity.text(it) })
        val round = (activity.findViewById<ImageView>(R.id.profile_image).drawable as BitmapDrawable).bitmap
        // The square's side is the shorter side, 20, so the round picture is 20 x 20.
        assertEquals(listOf(20, 20), listOf(round.width, round.height))
        // Corner (0, 0) lies outside the circle of radius 10 centred at (10, 10), so it is
        // transparent; (2, 10) is 8 from the centre, so it is inside and red.
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0))
        assertEquals(Color.RED, round.getPixel(2, 10))
        assertEquals(Color.RED, round.getPixel(10, 10))
    }

    @Test
    fun profileWithoutWebsiteKeepsTheLayoutsText() {
        // With no url extra the website view is expected to keep the layout's text, which here is
        // empty.
        assertEquals("", start().text(R.id.website))
    }

    @Test
    fun saveWithPermissionWritesAJpegAfterTheInterstitialAndAsksForARating() {
        // setup() lets the posted interstitial load run, so the click shows the ad first. That ad
        // closes at once, so the save has to follow from the close.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        start().findViewById<TextView>(R.id.buttonSave).performClick()
        // single() fails on zero or several files, so exactly one write is expected, named with
        // digits followed by .jpg.
        val saved = folder.listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("\\d+\\.jpg")))
        val jpeg = saved.readBytes()
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size))
        // Exactly the saved path is expected to be passed to the media scanner.
        assertEquals(setOf(saved.path), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(app.getString(R.string.MsgImageSaved), ShadowToast.getTextOfLatestToast())
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun saveWithoutPermissionAsksForItAndSavesNothing() {
        // Created only: no interstitial has loaded, so the button saves at once.
        val activity = Robolectric.buildActivity(SaveProfileActivity::class.java, profile).create().get()
        activity.findViewById<TextView>(R.id.buttonSave).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // 2 is the request code the activity is expected to use for this permission request.
        assertEquals(2, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        assertEquals(app.getString(R.string.MsgNoPermission), ShadowToast.getTextOfLatestToast())
        // A refused save is expected not even to create the folder.
        assertFalse(folder.exists())
        // The rating dialog is expected even when the save is refused.
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    /** Opens the rating dialog, sets the stars when given, and sends. */
    private fun rate(activity: SaveProfileActivity, stars: Float? = null) {
        activity.rating()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The star bar is the first child of the dialog's custom view; when no stars are given it
        // keeps the default rating the activity sets through the builder.
        stars?.let { ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as RatingBar).rating = it }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs anything the listener posted before the assertions are made.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun ratingUpToThreeStarsThanksAndFiveStarsOpenTheStore() {
        val activity = start()
        rate(activity, 3f)
        // 3 stars give a Thanks dialog and start no activity.
        assertEquals("Thanks", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertNull(shadowOf(activity).nextStartedActivity)
        rate(activity)
        // The default rating is expected to open the market URI for this package.
        assertEquals(Uri.parse("market://details?id=" + activity.packageName), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun storeOpensTheWebPageWhereNoAppTakesMarketUris() {
        val web = Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName)
        // checkActivities makes startActivity throw ActivityNotFoundException for intents that
        // nothing resolves. Only the web URI is given a browser here, so the market URI fails and
        // AdvertisingUtils falls back to the web URL.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        val activity = start()
        // 4 stars are expected to take the store path as well.
        rate(activity, 4f)
        assertEquals(web, shadowOf(activity).nextStartedActivity.data)
    }
}
