package com.example.tempmail

import com.google.gson.JsonParser

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

// Simple internal EventBus. When it sees HTTP 403 or 426, it publishes a SecurityEvent.
object SecurityEventBus {
    
    // Using SharedFlow so collectors get the message instantly
    private val _events = MutableSharedFlow<SecurityEvent>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    // Called when a bad HTTP code arrives
    fun publishError(code: Int, body: String) {
        try {
            // Try to read the JSON message sent by the backend
            val json = JsonParser.parseString(body).asJsonObject
            // A non-object body or a non-string message throws into the catch, which uses fixed
            // text instead.
            val msg = json.get("message")?.asString ?: "Security event detected."
            
            // Check for 426 Upgrade Required (FORCE_UPDATE)
            if (code == 426) {
                val updateUrl = json.get("update_url")?.asString ?: "https://updates.example"
                // tryEmit drops this event if an earlier one still fills the single buffer slot.
                _events.tryEmit(SecurityEvent.ForceUpdate(msg, updateUrl))
            } 
            // Check for 403 Forbidden (TAMPERING)
            else if (code == 403) {
                _events.tryEmit(SecurityEvent.TamperingDetected(msg))
            }
        } catch (e: Exception) {
            // Fallback if JSON reading fails
            if (code == 426) _events.tryEmit(SecurityEvent.ForceUpdate("An update is required to continue.", "https://updates.example"))
            // Codes other than 426 and 403 publish nothing, whether or not parsing succeeded.
            if (code == 403) _events.tryEmit(SecurityEvent.TamperingDetected("App tampering or unauthorized modification detected."))
        }
    }
}
