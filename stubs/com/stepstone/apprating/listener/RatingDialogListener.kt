// Replacement for the rating dialog library's listener (the library is not served here).
package com.stepstone.apprating.listener

interface RatingDialogListener {
    fun onPositiveButtonClicked(rate: Int, comment: String)
    fun onNegativeButtonClicked()
    fun onNeutralButtonClicked()
}
