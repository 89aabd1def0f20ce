package com.example.tempmail

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Notification Event Bus
 *
 * A lightweight event channel that uses SharedFlow to notify listeners
 * when an inbox refresh is required.
 */
object NotificationEventBus {

    // Carries the Inbox Token that needs a refresh
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    /**
     * tryEmit never suspends: with no collector the token is lost, and once one event is buffered
     * further tokens are dropped.
     */
    fun triggerRefresh(inboxToken: String) {
        // Push the event with the specific Inbox Token so the UI knows where to refresh
        _events.tryEmit(inboxToken)
    }
}
