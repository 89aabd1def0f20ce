/*
 * Robolectric tests of the settings screen: saving a server URL that then serves new inboxes,
 * switches and the refresh interval persisting across reopening, and auto-refresh timing. Each
 * test launches the app and opens settings from the dashboard. It then checks both the stored
 * preferences and what the screen shows.
 */
package com.example.tempmail

import android.os.Looper
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    private fun openSettings() {
        compose.awaitText("@tempmail.test", substring = true)
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.awaitText("Server URL")
    }

    @Test
    fun savedUrlGetsItsSlashAndTheNextRequestsGoThere() {
        val other = Backend("--domains", "other.test")
        launchApp()
        openSettings()
        // The second backend's URL is typed without its trailing slash. Saving must store it with
        // the slash again, equal to other.url.
        compose.onNode(hasSetTextAction()).performTextReplacement(other.url.removeSuffix("/"))
        compose.onNodeWithText("Save Server URL").performClick()
        compose.await { stored { serverUrlFlow } == other.url }
        compose.onNodeWithContentDescription("Back").performClick()
        // Deleting the inbox makes a new one through the saved URL, so the new address takes the
        // second backend's domain.
        compose.onNodeWithText("Delete Inbox").performClick()
        compose.awaitText("@other.test", substring = true)
    }

    @Test
    fun switchesAndIntervalShowTheStoredValuesWhenReopened() {
        launchApp()
        openSettings()
        // startHost set both switches on and the interval to 30. These clicks turn auto refresh
        // and notifications off and choose 60.
        listOf("Auto Refresh", "60s", "Notifications").forEach { compose.onNodeWithText(it).performClick() }
        compose.await { !stored { autoRefreshFlow } && !stored { notificationsEnabledFlow } && stored { refreshIntervalFlow } == 60 }
        compose.onNodeWithContentDescription("Back").performClick()
        openSettings()
        // The three assertions are retried inside await until all pass together, giving the
        // reopened screen time to show the stored values.
        compose.await {
            runCatching {
                compose.onNodeWithText("Auto Refresh").assertIsOff()
                compose.onNodeWithText("60s").assertIsSelected()
                compose.onNodeWithText("Notifications").assertIsOff()
            }.isSuccess
        }
    }

    @Test
    fun mailWaitsForARefreshWithAutoRefreshOffAndComesAfterTheIntervalWithItOn() {
        launchApp { setAutoRefresh(false); setRefreshInterval(10) }
        compose.awaitText("@tempmail.test", substring = true)
        val address = stored { inboxAddressFlow }!!
        Backend.default.deliver(address, "First")
        // Advances the main looper's clock 25 s, past two 10 s intervals, then sleeps so any
        // request started could finish; the mail must still be missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        Thread.sleep(500)
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("First").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.awaitText("First")
        // Auto refresh is turned on through preferences rather than the screen, so the app must
        // react to the stored change alone.
        runBlocking(Dispatchers.IO) { prefs.setAutoRefresh(true) }
        Backend.default.deliver(address, "Second")
        // 11 s covers one 10 s interval, so the next automatic refresh must list the second mail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        compose.awaitText("Second")
    }
}
