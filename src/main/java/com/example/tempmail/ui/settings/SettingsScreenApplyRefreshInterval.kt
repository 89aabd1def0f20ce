/*
 * Passes the refresh interval in seconds to PreferencesManager without a range check.
 */
package com.example.tempmail.ui.settings

import com.example.tempmail.data.PreferencesManager

internal suspend fun applyRefreshInterval(prefs: PreferencesManager, seconds: Int) {
    prefs.setRefreshInterval(seconds)
            }
