/*
 * Robolectric tests of the profile form. One test fills every field, feeds a 1200 x 600 PNG
 * through a faked content picker, and checks the Intent that next starts, its scaled image, and
 * that SaveProfileActivity can open it. The other test checks that no image extra is sent when no
 * picture is picked. Each test gets a fresh activity from the field initialiser.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest {

    private val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()

    /**
     * Clicks next and returns the started Intent after checking its target; the shadow hands each
     * started Intent out once.
     */
    private fun next(): Intent {
        activity.findViewById<TextView>(R.id.btnNextProfile).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SaveProfileActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun nextHandsTheTypedProfileAndThePickedPictureToTheProfileView() {
        val typed = mapOf(R.id.etName to "Ana", R.id.etUsername to "ana", R.id.etDescription to "Hi", R.id.etFollowers to "10",
            R.id.etFollowing to "20", R.id.etPosts to "30", R.id.etWebsite to "ana.example")
        typed.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

        activity.findViewById<TextView>(R.id.btnPickPicture).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        val uri = Uri.parse("content://media/picture/1")
        val picture = ByteArrayOutputStream()
        Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture)
        // The shadow resolver serves these PNG bytes for the URI, so the activity's
        // openInputStream decodes a real 1200 x 600 bitmap.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(picture.toByteArray()))
        // Answers the recorded pick request as if the picker had returned the URI, which drives
        // onActivityResult.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))

        val intent = next()
        val extras = listOf("name", "username", "description", "followers", "following", "pubs", "url")
        assertEquals(typed.values.toList(), extras.map { intent.getStringExtra(it) })
        val image = intent.getByteArrayExtra("image")!!
        val handed = BitmapFactory.decodeByteArray(image, 0, image.size)
        // 1200 x 600 scaled by 300 / 1200 = 0.25 gives 300 x 150.
        assertEquals(listOf(300, 150), listOf(handed.width, handed.height))

        // Opening the profile view with the same Intent checks that both activities use the same
        // extra keys.
        val profile = Robolectric.buildActivity(SaveProfileActivity::class.java, intent).setup().get()
        assertEquals("Ana", profile.findViewById<TextView>(R.id.display_name).text.toString())
    }

    @Test
    fun nextHandsNoImageWhenNoPictureIsPicked() {
        assertFalse(next().hasExtra("image"))
    }
}
