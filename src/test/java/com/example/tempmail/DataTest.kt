/*
 * Robolectric tests of stored state and error handling: restoring the inbox after a relaunch,
 * keeping the inbox token out of OkHttp's log, and the message each handled failure sets. The
 * failure test drives DashboardViewModel and EmailDetailsViewModel without an activity. It
 * therefore initialises RetrofitClient itself and waits with until, which runs the main looper.
 */
package com.example.tempmail

import androidx.test.core.app.ActivityScenario
import com.example.tempmail.data.RetrofitClient
import com.example.tempmail.ui.dashboard.DashboardViewModel
import com.example.tempmail.ui.email.EmailDetailsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest : AppTest() {
    @Test
    fun aRelaunchedAppRestoresTheStoredInbox() {
        val first = launchApp()
        compose.awaitText("@tempmail.test", substring = true)
        first.close()
        val address = stored { inboxAddressFlow }!!
        // The second launch skips startHost, so preferences still hold the first inbox, and the
        // app must show it rather than make a new one.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.awaitText(address)
        }
    }

    @Test
    fun inboxTokensAndMailStayOutOfTheLog() {
        val logged = StringBuffer()
        // Collects every message logged to the okhttp3.OkHttpClient java.util.logging logger while
        // the app starts and creates its inbox.
        val logger = Logger.getLogger("okhttp3.OkHttpClient")
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.append(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        logger.addHandler(handler)
        launchApp()
        compose.awaitText("@tempmail.test", substring = true)
        logger.removeHandler(handler)
        assertFalse(logged.contains(stored { inboxTokenFlow }!!))
    }

    @Test
    fun eachHandledFailureSetsAMessage() {
        // With no activity launched, the test sets up the client after startHost prepares
        // preferences.
        startHost()
        RetrofitClient.initialize(app)
        val dashboard = DashboardViewModel(app)
        until { dashboard.uiState.value.token != null }
        // Asking for domain 99 with no name must fail with the message "Unknown domain".
        dashboard.generateInbox(99, null)
        until { dashboard.uiState.value.message == "Unknown domain" }
        val details = EmailDetailsViewModel(app)
        // Id 12345 names no email in the fresh inbox, so the details load sets "Email not found".
        details.loadEmailDetails(dashboard.uiState.value.token!!, 12345)
        until { details.uiState.value.error == "Email not found" }
        // Points the stored server URL at an address where no server is expected, so the following
        // calls fail at connection.
        runBlocking(Dispatchers.IO) { prefs.setServerUrl("http://127.0.0.1:9/") }
        dashboard.refreshEmails()
        // Refresh and inbox creation each report a connection failure under their own prefix.
        until { dashboard.uiState.value.message?.startsWith("Refresh failed") == true }
        dashboard.generateInbox()
        until { dashboard.uiState.value.message?.startsWith("Failed to connect") == true }
    }
}
