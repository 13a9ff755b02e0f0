/*
 * A form activity: it binds seven text fields and an image view, lets the user pick an image
 * through the system content picker, shrinks that image to at most 300 pixels on its longer side,
 * and when next is pressed packs the texts and the picture (as PNG bytes) into an Intent that
 * starts SaveProfileActivity. The picked bitmap is the only state carried from onActivityResult to
 * goNext, while the texts are read only at the moment of the click.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import java.io.ByteArrayOutputStream

class EditProfileActivity : AppCompatActivity() {

    private lateinit var name: EditText
    private lateinit var username: EditText
    private lateinit var description: EditText
    private lateinit var followers: EditText
    private lateinit var following: EditText
    private lateinit var posts: EditText
    private lateinit var website: EditText
    private lateinit var img: ImageView

    // Stays null until the user picks a picture.
    private var picture: Bitmap? = null

    companion object {
        private const val PICK_IMAGE = 1
        // An Intent carries about 1 MB at most, so the picture is scaled down to a profile-picture
        // size before it is handed on.
        private const val PICTURE_SIZE = 300
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        name = findViewById(R.id.etName)
        username = findViewById(R.id.etUsername)
        description = findViewById(R.id.etDescription)
        followers = findViewById(R.id.etFollowers)
        following = findViewById(R.id.etFollowing)
        posts = findViewById(R.id.etPosts)
        website = findViewById(R.id.etWebsite)
        img = findViewById(R.id.ivProfilePicture)

        findViewById<Button>(R.id.btnPickPicture).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, PICK_IMAGE)
        }
        findViewById<Button>(R.id.btnNextProfile).setOnClickListener { goNext() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a result without a URI leaves any earlier
        // picture in place.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            // A stream that can't be opened, or bytes that don't decode as an image, end the
            // method here and keep the earlier picture.
            val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
            // The scale is capped at 1, so small images are never enlarged: 1200 x 600 gives 300 /
            // 1200 = 0.25, hence 300 x 150, while 200 x 100 keeps a scale of 1.
            val scale = Math.min(1f, PICTURE_SIZE.toFloat() / Math.max(bitmap.width, bitmap.height))
            // Each side is held to at least 1 pixel, because createScaledBitmap rejects a zero
            // size: 3000 x 5 scales by 0.1, and the height of 0.5 would truncate to 0.
            picture = Bitmap.createScaledBitmap(bitmap, Math.max(1, (bitmap.width * scale).toInt()), Math.max(1, (bitmap.height * scale).toInt()), true)
            img.setImageBitmap(picture)
        }
    }

    /**
     * This activity is not finished, so Back from SaveProfileActivity returns to the form.
     */
    fun goNext() {
        val intent = Intent(this, SaveProfileActivity::class.java)
        intent.putExtra("name", name.text.toString())
        intent.putExtra("username", username.text.toString())
        intent.putExtra("description", description.text.toString())
        // The counts go on as the raw typed strings, so empty or non-numeric text passes through
        // unchanged.
        intent.putExtra("followers", followers.text.toString())
        intent.putExtra("following", following.text.toString())
        intent.putExtra("pubs", posts.text.toString())
        intent.putExtra("url", website.text.toString())
        picture?.let {
            val bytes = ByteArrayOutputStream()
            // PNG is lossless and ignores the quality value, and the image key is added only when
            // a picture was picked.
            it.compress(Bitmap.CompressFormat.PNG, 100, bytes)
            intent.putExtra("image", bytes.toByteArray())
        }
        startActivity(intent)
    }
}
