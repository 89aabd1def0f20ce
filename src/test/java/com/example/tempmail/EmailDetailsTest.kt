/*
 * Robolectric tests of the email details screen: a delivered email with attachments that open as
 * links, the error shown when the email was deleted first, and deletion from the details screen.
 * openEmail delivers through the backend, refreshes the dashboard and taps the subject. A hook
 * runs between listing and tapping so a test can change the server behind the list.
 */
package com.example.tempmail

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EmailDetailsTest : AppTest() {
    private val backend = Backend.default
    /**
     * Read again on each use, so it gives the inbox token of the app launched in the current test.
     */
    private val token get() = stored { inboxTokenFlow }

    /** Delivers the email, lists it, runs [beforeTap] and taps it; returns the email's id. */
    private fun openEmail(subject: String, attachments: String = "[]", beforeTap: (String) -> Unit = {}): String {
        launchApp(backend)
        compose.awaitText("@tempmail.test", substring = true)
        // deliver returns the backend's JSON reply. The first "id": number in it, written with
        // that exact spacing, is taken as the new email's id.
        val id = Regex("\"id\": (\\d+)").find(backend.deliver(stored { inboxAddressFlow }!!, subject, attachments))!!.groupValues[1]
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.awaitText(subject)
        // Runs once the row is listed but before it is tapped.
        beforeTap(id)
        compose.onNodeWithText(subject).performClick()
        return id
    }

    @Test
    fun showsTheEmailWithAttachmentsThatOpenTheirLinks() {
        openEmail("With files", """[{"file_name":"notes.txt","content":"hello"},{"file_name":"data.csv","content":"a,b"}]""")
        compose.awaitText("Body of With files", substring = true)
        compose.onNodeWithText("From: sender@example.org").assertExists()
        compose.onNodeWithText("data.csv").assertExists()
        // Tapping an attachment starts ACTION_VIEW on a URL under the backend, and fetching that
        // path from the backend must return the attachment's content.
        compose.onNodeWithText("notes.txt").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("hello", backend.call("GET", intent.dataString!!.removePrefix(backend.url)))
        compose.onNodeWithContentDescription("Back").performClick()
        compose.awaitText("Your temporary address")
    }

    @Test
    fun anEmailThatNoLongerExistsShowsTheError() {
        // The email is deleted on the server after it was listed, so loading its details must
        // fail.
        openEmail("Gone") { id -> backend.call("DELETE", "api/inbox/$token/emails/$id") }
        compose.awaitText("Email not found")
    }

    @Test
    fun deleteRemovesTheEmailOnTheServerAndGoesBack() {
        openEmail("Delete me")
        compose.awaitText("Body of Delete me", substring = true)
        compose.onNodeWithContentDescription("Delete Email").performClick()
        compose.awaitText("Your temporary address")
        // The server's list is checked only after the screen has returned to the dashboard.
        assertFalse(backend.call("GET", "api/inbox/$token/emails").contains("Delete me"))
    }
}
