/*
 * Checks PruebaSaveActivity's image view: with no image extra it has no drawable, and with PNG
 * bytes of an 8 x 8 blue square it shows a bitmap whose centre pixel is blue.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PruebaSaveActivityTest {

    private fun shown(intent: Intent) =
        Robolectric.buildActivity(PruebaSaveActivity::class.java, intent).setup().get().findViewById<ImageView>(R.id.ivpruebaM)

    @Test
    fun showsTheHandedImageOrElseTheLayoutsView() {
        val picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.BLUE)
        val bytes = ByteArrayOutputStream()
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        val intent = Intent(RuntimeEnvironment.getApplication(), PruebaSaveActivity::class.java)
        assertNull(shown(intent).drawable)
        // putExtra changes the same Intent, so this second, freshly built activity gets the image
        // the first one lacked.
        val image = (shown(intent.putExtra("image", bytes.toByteArray())).drawable as BitmapDrawable).bitmap
        assertEquals(Color.BLUE, image.getPixel(4, 4))
    }
}
