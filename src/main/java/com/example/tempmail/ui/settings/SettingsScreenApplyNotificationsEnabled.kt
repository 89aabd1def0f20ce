/*
 * Persists the notifications toggle through PreferencesManager, called from a coroutine scope.
 */
package com.example.tempmail.ui.settings

import com.example.tempmail.data.PreferencesManager

internal suspend fun applyNotificationsEnabled(prefs: PreferencesManager, enabled: Boolean) {
    prefs.setNotificationsEnabled(enabled)
}
