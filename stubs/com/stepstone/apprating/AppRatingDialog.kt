// Small replacement for the rating dialog library (not served here): an AlertDialog with the title,
// the description, 5 whole stars, the note of the chosen star count and a comment field. Its
// buttons call the activity, which is the RatingDialogListener.
package com.stepstone.apprating

import android.app.Activity
import android.app.AlertDialog
import android.view.ViewGroup.LayoutParams
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.stepstone.apprating.listener.RatingDialogListener

class AppRatingDialog private constructor(private val activity: Activity, private val builder: Builder) {

    /**
     * This stub shows a platform AlertDialog straight from the activity, while the library shows
     * its dialog as a DialogFragment through the activity's fragment manager.
     */
    fun show() {
        val listener = activity as RatingDialogListener
        val note = TextView(activity)
        val stars = RatingBar(activity)
        stars.numStars = 5
        stars.stepSize = 1f
        stars.setOnRatingBarChangeListener { _, rating, _ -> note.text = builder.noteDescriptions.getOrElse(rating.toInt() - 1) { "" } }
        stars.rating = builder.defaultRating.toFloat()
        val comment = EditText(activity)
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(stars, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        layout.addView(note)
        layout.addView(comment)
        AlertDialog.Builder(activity)
            .setTitle(builder.title)
            .setMessage(builder.description)
            .setView(layout)
            .setPositiveButton(builder.positiveButtonText) { _, _ -> listener.onPositiveButtonClicked(stars.rating.toInt(), comment.text.toString()) }
            .setNegativeButton(builder.negativeButtonText) { _, _ -> listener.onNegativeButtonClicked() }
            .show()
    }

    class Builder {
        internal var positiveButtonText = ""
        internal var negativeButtonText = ""
        internal var noteDescriptions = listOf<String>()
        internal var defaultRating = 0
        internal var title = ""
        internal var description = ""

        fun setPositiveButtonText(text: String) = apply { positiveButtonText = text }

        fun setNegativeButtonText(text: String) = apply { negativeButtonText = text }

        fun setNoteDescriptions(noteDescriptions: List<String>) = apply { this.noteDescriptions = noteDescriptions }

        fun setDefaultRating(rating: Int) = apply { defaultRating = rating }

        fun setTitle(title: String) = apply { this.title = title }

        fun setDescription(description: String) = apply { this.description = description }

        fun create(activity: Activity) = AppRatingDialog(activity, this)
    }
}
