/*
 * Checks that the tutorial's next button starts the profile form and nothing more.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutoActivityTest {

    @Test
    fun nextButtonOpensTheProfileForm() {
        val activity = Robolectric.buildActivity(TutoActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.bntNextTuto).performClick()
        assertEquals(EditProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // No second Intent is expected, so the click starts exactly one activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
