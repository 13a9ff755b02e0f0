/*
 * Robolectric tests of the start screen. They cover the splash delay before the start button
 * appears, how the consent form's choice decides which ad request is logged on this start and the
 * next, what happens when the form can't load without a network, and that the start button opens
 * the tutorial exactly once with or without an interstitial. The consent and ad classes post their
 * answers to the main looper, so the tests step time and idle through its shadow. Robolectric
 * gives each test a fresh application, so stored consent doesn't carry over between tests.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun splashShowsTheStartButtonAfter4500ms() {
        // Only created, so the clock is stepped from the moment onCreate returns.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val startButton = activity.findViewById<View>(R.id.buttonStart)
        val loading = activity.findViewById<View>(R.id.pbLoading)
        assertEquals(View.GONE, startButton.visibility)
        assertEquals(View.VISIBLE, loading.visibility)
        // One millisecond short of the delay leaves the splash up, and the next millisecond must
        // switch both views, so the delay is exactly 4500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4499))
        assertEquals(View.GONE, startButton.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(View.VISIBLE, startButton.visibility)
        assertEquals(View.GONE, loading.visibility)
    }

    /** Chooses an item of the consent form shown on a first start, then starts again. */
    private fun chooseConsentAndRestart(item: Int): MainActivity {
        // No status is stored yet, and the consent class reads that as UNKNOWN, so a form is
        // expected.
        start()
        val form = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(form.isShowing)
        // Clicking an item stores that status in the consent preferences, and the second start
        // reads it from there.
        shadowOf(form).clickOnItem(item)
        val activity = start()
        assertSame("a stored choice shows no form", form, ShadowAlertDialog.getLatestAlertDialog())
        return activity
    }

    @Test
    fun consentFormChoosingPersonalizedLoadsPersonalizedAdsOnTheNextStart() {
        chooseConsentAndRestart(0)
        // A personalized choice is expected to log nothing when it is made and exactly one
        // PERRRRRR entry on the restart.
        assertEquals(1, ShadowLog.getLogsForTag("PERRRRRR").size)
        assertTrue(ShadowLog.getLogsForTag("NOPER").isEmpty())
    }

    @Test
    fun consentFormChoosingNonPersonalizedLoadsNonPersonalizedAdsAtOnceAndOnTheNextStart() {
        val activity = chooseConsentAndRestart(1)
        // Two NOPER entries are expected: one when the choice is made and one on the restart.
        assertEquals(2, ShadowLog.getLogsForTag("NOPER").size)
        assertTrue(ShadowLog.getLogsForTag("PERRRRRR").isEmpty())
        // anunciosNoPersonalizados is expected to give a Bundle whose npa entry is the string 1.
        assertEquals("1", activity.anunciosNoPersonalizados().getString("npa"))
    }

    @Test
    fun consentFormThatFailsToLoadServesNonPersonalizedAdsAndAsksAgainOnTheNextStart() {
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = connectivityManager.activeNetworkInfo
        val connectivity = shadowOf(connectivityManager)
        // With no active network the consent form's load reports an error, so no dialog appears
        // and non-personalized ads are served. No status is stored, so the next start asks again.
        connectivity.setActiveNetworkInfo(null)
        start()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(1, ShadowLog.getLogsForTag("NOPER").size)
        assertTrue(ShadowLog.getLogsForTag("PERRRRRR").isEmpty())
        // The saved network info is restored so that the second start can load the form.
        connectivity.setActiveNetworkInfo(network)
        start()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun startButtonOpensTheTutorialOnceWithOrWithoutAnInterstitial() {
        // Only created, so the interstitial's posted load has not run and the first click finds no
        // loaded ad.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        // Clicked before the interstitial has loaded.
        activity.findViewById<Button>(R.id.buttonStart).performClick()
        assertEquals(TutoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Clicked once it has loaded: shown, and the tutorial opens when it closes.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<Button>(R.id.buttonStart).performClick()
        assertEquals(TutoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // No second Intent is expected, which shows the loaded-ad path started the tutorial only
        // once.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
