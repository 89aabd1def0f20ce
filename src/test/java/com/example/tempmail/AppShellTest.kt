/*
 * Robolectric tests of the shell around the dashboard: navigation from splash to inbox and back
 * handling, the signature check, the forced-update overlay and the offline overlay. Each test
 * launches the app through AppTest.launchApp against a backend configured by command-line flags.
 * It then waits on texts the UI shows and inspects intents and the activity.
 */
package com.example.tempmail

import android.content.Intent
import android.net.ConnectivityManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppShellTest : AppTest() {

    @Test
    fun splashLeadsToInboxAndBackLeavesTheApp() {
        val scenario = launchApp()
        // Seeing the address's domain means the splash delay has passed and the dashboard holds an
        // inbox; the next check ties the shown address to the one stored in preferences.
        compose.awaitText("@tempmail.test", substring = true)
        compose.onNodeWithText(stored { inboxAddressFlow }!!).assertExists()
        // Back on the dashboard must finish the activity rather than return to the splash screen.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun matchingSignatureIsAcceptedAndOtherIsRefusedWithTamperingOverlay() {
        // Lowercase hex SHA-256 of the certificate that startHost installs as the package's
        // signature. getAppSignatureHash must yield the same string, and the backend is told to
        // expect it.
        val hash = MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray()).joinToString("") { "%02x".format(it) }
        val scenario = launchApp(Backend("--signature", hash))
        assertEquals(hash, SecurityUtils.getAppSignatureHash(app))
        compose.awaitText("@tempmail.test", substring = true)
        scenario.close()
        // A required hash that differs from the installed certificate's must bring up the security
        // overlay instead of the inbox.
        val refused = launchApp(Backend("--signature", "0".repeat(64)))
        compose.awaitText("This copy of the app is not authorised.")
        compose.onNodeWithText("Security Alert").assertExists()
        // Recreating the activity checks that the refusal survives a new activity instance.
        refused.recreate()
        compose.awaitText("This copy of the app is not authorised.")
    }

    @Test
    fun oldVersionGetsForceUpdateOverlayThatOpensTheUpdateUrl() {
        // The backend demands a minimum version of 2 and supplies the update URL that the button
        // must open; the test expects the running build to fall below that minimum.
        val scenario = launchApp(Backend("--min-version", "2", "--update-url", "https://updates.example/new"))
        compose.awaitText("This version is no longer supported. Please update.")
        scenario.recreate()
        compose.awaitText("This version is no longer supported. Please update.")
        compose.onNodeWithText("Update Now").performClick()
        // The button starts an ACTION_VIEW intent, which Robolectric records as the next started
        // activity instead of opening it.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://updates.example/new", intent.dataString)
    }

    @Test
    fun losingTheNetworkShowsOfflineOverlayUntilItIsBack() {
        launchApp()
        compose.awaitText("@tempmail.test", substring = true)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        val manager = shadowOf(connectivity)
        // Marks the default network inactive, then reports the active network lost to every
        // registered callback, which is how the app's listener learns of the change.
        manager.setDefaultNetworkActive(false)
        manager.networkCallbacks.forEach { it.onLost(network) }
        compose.awaitText("No Internet Connection")
        manager.setDefaultNetworkActive(true)
        manager.networkCallbacks.forEach { it.onAvailable(network) }
        // An awaitText cannot wait for a text to vanish, so the test lets recomposition after
        // onAvailable settle and then checks that the overlay is gone.
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("No Internet Connection").fetchSemanticsNodes().isEmpty())
    }
}
