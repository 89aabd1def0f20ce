package com.example.tempmail

import androidx.test.core.app.ActivityScenario
import com.example.tempmail.data.RetrofitClient
import com.example.tempmail.ui.dashboard.DashboardViewModel
import com.example.tempmail.ui.email.EmailDetailsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.awaitText(address)
        }
    }

    @Test
    fun eachHandledFailureSetsAMessage() {
        startHost()
        RetrofitClient.initialize(app)
        val dashboard = DashboardViewModel(app)
        until { dashboard.uiState.value.token != null }
        dashboard.generateInbox(99, null)
        until { dashboard.uiState.value.message == "Unknown domain" }
        val details = EmailDetailsViewModel(app)
        details.loadEmailDetails(dashboard.uiState.value.token!!, 12345)
        until { details.uiState.value.error == "Email not found" }
        runBlocking(Dispatchers.IO) { prefs.setServerUrl("http://127.0.0.1:9/") }
        dashboard.refreshEmails()
        until { dashboard.uiState.value.message?.startsWith("Refresh failed") == true }
        dashboard.generateInbox()
        until { dashboard.uiState.value.message?.startsWith("Failed to connect") == true }
    }
}
