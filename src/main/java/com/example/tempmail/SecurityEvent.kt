package com.example.tempmail

// This tells the app exactly what security action is required
sealed class SecurityEvent {
    /**
     * ForceUpdate is published for HTTP 426, TamperingDetected for 403.
     */
    data class ForceUpdate(val message: String, val updateUrl: String) : SecurityEvent()
    data class TamperingDetected(val message: String) : SecurityEvent()
}
