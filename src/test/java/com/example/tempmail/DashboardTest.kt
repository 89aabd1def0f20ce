/*
 * Robolectric tests of the dashboard: listing refreshed mail, search filtering, swipe-to-delete, a
 * new address on a chosen domain, inbox deletion, and ad placements. openInbox launches the app
 * against a shared backend, delivers mail through its deliver endpoint and presses Refresh. The
 * tests then act through the Compose tree and check results both on screen and by calling the
 * backend directly.
 */
package com.example.tempmail

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {
    /**
     * One backend process serves the whole JVM, including other classes using Backend.default, so
     * each test reads its own inbox token and address from preferences.
     */
    private val backend = Backend.default

    /**
     * Mail is delivered only after the address is stored, because deliver needs the recipient.
     * Refresh is pressed so the list need not wait for auto-refresh, and each subject is awaited
     * before the address is returned.
     */
    private fun openInbox(vararg subjects: String): String {
        launchApp(backend)
        compose.awaitText("@tempmail.test", substring = true)
        val address = stored { inboxAddressFlow }!!
        subjects.forEach { backend.deliver(address, it) }
        compose.onNodeWithContentDescription("Refresh").performClick()
        subjects.forEach { compose.awaitText(it) }
        return address
    }

    /**
     * True when at least one node shows exactly this text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun refreshedMailIsListedAndSearchNarrowsAndClears() {
        openInbox("Alpha news", "Beta offer")
        compose.onNodeWithText("Expires in", substring = true).assertExists()
        // onNode requires exactly one match, so the search field must be the only text field on
        // the dashboard at this point.
        compose.onNode(hasSetTextAction()).performTextInput("beta")
        compose.waitForIdle()
        assertTrue(shown("Beta offer") && !shown("Alpha news"))
        // performTextInput inserts at the cursor, so the query becomes "betazzz", which matches no
        // subject.
        compose.onNode(hasSetTextAction()).performTextInput("zzz")
        compose.awaitText("No matching emails found")
        // Clearing the query must bring both subjects back.
        compose.onNodeWithContentDescription("Clear").performClick()
        compose.awaitText("Alpha news")
        assertTrue(shown("Beta offer"))
    }

    @Test
    fun swipingAnEmailAwayDeletesItOnTheServer() {
        openInbox("Swipe me")
        // A left swipe dismisses the row, and the dismissal must reach the server's delete, not
        // only hide the row.
        compose.onNodeWithText("Swipe me").performTouchInput { swipeLeft() }
        val token = stored { inboxTokenFlow }
        // Polls the backend's email list for the token until the subject is gone, then waits for
        // the row to leave the screen.
        compose.await { !backend.call("GET", "api/inbox/$token/emails").contains("Swipe me") }
        compose.await { !shown("Swipe me") }
    }

    @Test
    fun domainDialogMakesTheInboxOnTheChosenDomainWithTheTypedName() {
        openInbox()
        compose.onNodeWithText("New Address").performClick()
        // The dialog's name field is picked by both its set-text action and its "Name (optional)"
        // text, since the search field also accepts text.
        compose.onNode(hasSetTextAction() and hasText("Name (optional)")).performTextInput("alice")
        // Tapping a domain both chooses it and creates the inbox, so the new address joins the
        // typed name and that domain.
        compose.onNodeWithText("@inbox.test").performClick()
        compose.awaitText("alice@inbox.test")
    }

    @Test
    fun deletingTheInboxShowsANewAddress() {
        val address = openInbox()
        val token = stored { inboxTokenFlow }
        compose.onNodeWithText("Delete Inbox").performClick()
        // Waits for a stored token that is present and differs from the old one, so a token still
        // stored while the delete runs is not taken as the new inbox.
        compose.await { stored { inboxTokenFlow }.let { it != null && it != token } }
        compose.awaitText(stored { inboxAddressFlow }!!)
        assertNotEquals(address, stored { inboxAddressFlow })
        // The backend answers the deleted token with an error body, showing the delete reached the
        // server.
        assertTrue(backend.call("GET", "api/inbox/$token/emails").contains("\"error\""))
    }

    @Test
    fun popupAdShowsBeforeTheEmailOpens() {
        // The backend serves HTML ads including a popup, so tapping an email must show the popup
        // before the details.
        val ads = Backend("--ads", "--ad-provider", "html", "--ad-popup", "<b>Popup</b>", "--ad-top", "<i>Top</i>")
        launchApp(ads)
        compose.awaitText("@tempmail.test", substring = true)
        ads.deliver(stored { inboxAddressFlow }!!, "Behind the popup")
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.awaitText("Behind the popup")
        compose.onNodeWithText("Behind the popup").performClick()
        compose.awaitText("Close")
        // While the popup is up, the email body must not have been rendered.
        compose.onNodeWithText("Body of", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Close").performClick()
        compose.awaitText("Body of Behind the popup", substring = true)
    }

    @Test
    fun adSectionsShowHtmlInAWebViewOrAnAdMobBanner() {
        val web = adView<WebView>(Backend("--ads", "--ad-provider", "html", "--ad-top", "<i>Top</i>"))
        // Robolectric's WebView shadow records the data passed to loadDataWithBaseURL, so the top
        // ad's markup is compared exactly as loaded.
        assertEquals("<i>Top</i>", shadowOf(web).lastLoadDataWithBaseURL.data)
        // Without the html provider flag, the inbox slot is expected to be an AdMob banner
        // carrying the unit id the backend supplied.
        val banner = adView<AdView>(Backend("--ads", "--ad-inbox", "ca-app-pub-0000000000000000/1111111111"))
        assertEquals("ca-app-pub-0000000000000000/1111111111", banner.adUnitId)
    }

    /**
     * Launches against the given backend and polls the activity's view tree, which includes views
     * embedded in Compose, until a view of type T appears. single() fails the test if zero or
     * several are found.
     */
    private inline fun <reified T : View> adView(backend: Backend): T {
        var views = emptyList<View>()
        val scenario = launchApp(backend)
        compose.awaitText("@tempmail.test", substring = true)
        compose.await {
            // The views are collected inside onActivity on the main thread and handed out through
            // the local list.
            scenario.onActivity { views = it.window.decorView.all() }
            views.any { it is T }
        }
        return views.filterIsInstance<T>().single()
    }

    /**
     * Depth-first list of a view and all its descendants, each parent before its children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
}
