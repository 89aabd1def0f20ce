/*
 * Keeps one temporary inbox alive for the dashboard. On creation it loads settings and domains,
 * and it restores the saved inbox if all its stored fields are present and unexpired; otherwise it
 * asks the server for a new one. All screen data sits in one immutable state object in a
 * StateFlow, and every change replaces it with a copy. While an inbox is current, a poll job
 * fetches its emails at the interval kept in preferences, and a timer job recomputes the seconds
 * left once a second. When that count reaches zero, the timer deletes the inbox, and deletion
 * generates a replacement.
 */
package com.example.tempmail.ui.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.tempmail.NotificationEventBus
import com.example.tempmail.data.DataRepository
import com.example.tempmail.data.PreferencesManager
import com.example.tempmail.data.RetrofitClient
import com.google.firebase.messaging.FirebaseMessaging
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = DataRepository(RetrofitClient.apiService)
    private val prefsManager = PreferencesManager(application.applicationContext)
    
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    /**
     * At most one poll loop and one countdown loop run at a time, because each start method
     * cancels the job held here before launching a new one.
     */
    private var pollJob: Job? = null
    private var timerJob: Job? = null

    /**
     * Each call only launches a coroutine, so init returns before any network or preference result
     * arrives, and the four tasks may finish in any order.
     */
    init {
        loadSettings()
        loadDomains()
        restoreInbox()
        observePushNotifications()
    }

    private fun observePushNotifications() {
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope, and events for any token other than the
            // current inbox's are ignored.
            NotificationEventBus.events.collect { token ->
                // Refresh emails if the notification belongs to the current inbox
                if (token == _uiState.value.token) {
                    refreshEmails()
                }
            }
        }
    }

    private fun restoreInbox() {
        viewModelScope.launch {
            try {
                // first() reads each stored value once instead of observing later changes.
                val address = prefsManager.inboxAddressFlow.first()
                val token = prefsManager.inboxTokenFlow.first()
                val expiresAt = prefsManager.inboxExpiresFlow.first()

                // All three values must be non-blank, and the expiry must be strictly later than
                // now, so an expiry equal to the current instant counts as expired. A malformed
                // timestamp makes parse throw, which the catch below turns into a new inbox.
                if (!address.isNullOrBlank() && !token.isNullOrBlank() && !expiresAt.isNullOrBlank() &&
                    OffsetDateTime.parse(expiresAt).toInstant().isAfter(Instant.now())) {
                    
                    // expiresInSeconds is not set here; the timer's first tick computes it from
                    // expiresAt.
                    _uiState.update {
                        it.copy(
                            inboxAddress = address,
                            token = token,
                            expiresAt = expiresAt
                        )
                    }
                    FirebaseMessaging.getInstance().subscribeToTopic("inbox_${token}")
                    // Fetch once now, because the polling loop waits the refresh interval before
                    // its first fetch.
                    fetchEmails(token)
                    startPolling(token)
                    startTimer()
                } else {
                    generateInbox()
                }
            } catch (e: Exception) {
                // If parsing or restoration fails, generate a fresh inbox
                generateInbox()
            }
        }
    }

    fun loadSettings() {
        viewModelScope.launch {
            try {
                val response = repository.getAppSettings()
                // Any status other than "success" silently keeps the previous settings.
                if (response.status == "success") {
                    _uiState.update { it.copy(settings = response.settings) }
                }
            } catch (e: Exception) {
                // Ignore if settings load fails
                e.printStackTrace()
            }
        }
    }

    fun loadDomains() {
        viewModelScope.launch {
            try {
                val response = repository.getDomains()
                if (response.status == "success") {
                    _uiState.update { it.copy(domains = response.domains) }
                }
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(message = "Failed to load domains: ${e.localizedMessage}") 
                }
            }
        }
    }

    fun generateInbox(domainId: Long? = null, customLocalPart: String? = null) {
        viewModelScope.launch {
            // Clearing the message at the start hides an error from an earlier attempt while this
            // one runs.
            _uiState.update { it.copy(isLoading = true, message = null) }
            try {
                val response = repository.createInbox(domainId, customLocalPart)
                if (response.status == "success" && response.inbox != null) {
                    // Unsubscribe from old token topic if any
                    val oldToken = _uiState.value.token
                    if (!oldToken.isNullOrBlank()) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("inbox_${oldToken}")
                    }

                    val inbox = response.inbox
                    // The inbox is saved before the state changes, so a later restoreInbox finds
                    // it after a restart.
                    prefsManager.saveInbox(inbox.address, inbox.token, inbox.expiresAt)
                    
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            inboxAddress = inbox.address,
                            token = inbox.token,
                            expiresAt = inbox.expiresAt,
                            expiresInSeconds = inbox.expiresInSeconds,
                            emails = emptyList()
                        )
                    }
                    FirebaseMessaging.getInstance().subscribeToTopic("inbox_${inbox.token}")
                    // Unlike restoreInbox, nothing is fetched right away, so the list stays empty
                    // until the first poll or a push-triggered refresh. startPolling cancels the
                    // previous inbox's loop.
                    startPolling(inbox.token)
                    startTimer()
                } else {
                    // A non-success status or a missing inbox leaves the current inbox, its
                    // polling and its timer untouched, and only reports the message.
                    _uiState.update { 
                        it.copy(isLoading = false, message = response.message ?: "Failed to generate inbox") 
                    }
                }
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(isLoading = false, message = "Failed to connect: ${e.localizedMessage}") 
                }
            }
        }
    }

    fun refreshEmails() {
        val token = _uiState.value.token
        // The token is captured here, so a response belongs to the inbox that was current when the
        // refresh began; its emails are dropped if another inbox has replaced that one.
        if (token == null) return

        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true, message = null) }
            try {
                val response = repository.getEmails(token)
                if (response.status == "success" && response.emails != null) {
                    // isRefreshing is cleared even when the emails are dropped because the token
                    // no longer matches.
                    _uiState.update { it.copy(isRefreshing = false, emails = if (it.token == token) response.emails else it.emails) }
                } else {
                    _uiState.update { 
                        it.copy(isRefreshing = false, message = response.message ?: "Failed to load emails") 
                    }
                }
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(isRefreshing = false, message = "Refresh failed: ${e.localizedMessage}") 
                }
            }
        }
    }

    /**
     * A silent counterpart of refreshEmails: it never touches isRefreshing or message, so
     * background polls don't flash a spinner or show errors.
     */
    private fun fetchEmails(token: String) {
        viewModelScope.launch {
            try {
                val response = repository.getEmails(token)
                if (response.status == "success" && response.emails != null) {
                    // A poll for an inbox that has since been replaced leaves the list alone.
                    _uiState.update { if (it.token == token) it.copy(emails = response.emails) else it }
                }
            } catch (e: Exception) {
                // Polling failure, do not show stop-popups
            }
        }
    }

    fun deleteEmail(emailId: Long) {
        val token = _uiState.value.token ?: return
        viewModelScope.launch {
            try {
                // The email is removed locally only after this call returns without throwing. The
                // response content is not checked, and the filter removes every entry with that
                // id.
                repository.deleteEmail(token, emailId)
                _uiState.update { state ->
                    state.copy(emails = state.emails.filter { it.id != emailId })
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to delete email: ${e.localizedMessage}") }
            }
        }
    }

    fun deleteInbox() {
        val token = _uiState.value.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // Server and unsubscribe failures are swallowed, so the local cleanup below always
                // runs.
                repository.deleteInbox(token)
            } catch (e: Exception) {
                // Ignore deletion errors on backend
            }
            
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("inbox_${token}")
            } catch (e: Exception) {
                // Ignore unsubscribe errors
            }

            stopPolling()
            stopTimer()
            // Clearing storage stops restoreInbox from bringing back the deleted inbox on the next
            // start.
            prefsManager.clearInbox()
            
            _uiState.update {
                it.copy(
                    isLoading = false,
                    inboxAddress = null,
                    token = null,
                    expiresAt = null,
                    expiresInSeconds = 0L,
                    emails = emptyList()
                )
            }
            // generateInbox launches its own coroutine and sets isLoading again, so the spinner
            // stays on until the replacement inbox arrives or fails.
            generateInbox()
        }
    }

    private fun startPolling(token: String) {
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            while (true) {
                // The interval and the auto-refresh switch are read on each pass, so a change in
                // Settings takes effect from the next wait.
                delay(prefsManager.refreshIntervalFlow.first() * 1000L)
                // With auto-refresh off, the loop keeps running and waits a full interval again.
                if (!prefsManager.autoRefreshFlow.first()) continue
                // fetchEmails launches separately, so the loop does not wait for the response, and
                // a reply slower than the interval can overlap the next poll.
                fetchEmails(token)
            }
        }
    }

    private fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (true) {
                // expiresAt is re-read on every tick, so a newly generated inbox changes the
                // countdown without restarting the job.
                val expiresAt = _uiState.value.expiresAt
                if (expiresAt != null) {
                    try {
                        val instant = OffsetDateTime.parse(expiresAt).toInstant()
                        val now = Instant.now()
                        // Whole epoch seconds are subtracted. An expiry at 12:00:30 with now at
                        // 12:00:05.7 gives 30 − 5 = 25.
                        val seconds = instant.epochSecond - now.epochSecond
                        if (seconds > 0) {
                            _uiState.update { it.copy(expiresInSeconds = seconds) }
                        } else {
                            _uiState.update { it.copy(expiresInSeconds = 0) }
                            // Current inbox expired, automatically clear and generate replacement
                            deleteInbox()
                            break
                        }
                    } catch (e: Exception) {
                        // Ignore parsing errors in timer tick
                    }
                }
                delay(1000)
            }
        }
    }

    private fun stopTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Only the message is cleared; loading and refresh flags are left as they are.
     */
    fun clearError() {
        _uiState.update { it.copy(message = null) }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the jobs also sets both references to null, matching the state the stop
        // methods leave elsewhere.
        stopPolling()
        stopTimer()
    }
}
