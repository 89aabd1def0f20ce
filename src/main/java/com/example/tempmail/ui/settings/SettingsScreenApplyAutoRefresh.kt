/*
 * Stores the auto-refresh switch through PreferencesManager, from a coroutine.
 */
package com.example.tempmail.ui.settings

import com.example.tempmail.data.PreferencesManager

internal suspend fun applyAutoRefresh(prefs: PreferencesManager, enabled: Boolean) {
    prefs.setAutoRefresh(enabled)
            }
