/*
 * Normalizes the typed server URL, then persists it.
 */
package com.example.tempmail.ui.settings

import androidx.compose.runtime.MutableState
import com.example.tempmail.data.PreferencesManager

internal suspend fun saveServerUrl(prefs: PreferencesManager, serverUrlInput: MutableState<String>) {
            // Trims the input and appends a missing trailing slash: " abc " becomes "abc/", and
            // empty input becomes "/".
            val url = serverUrlInput.value.trim().let { if (it.endsWith("/")) it else "$it/" }
    prefs.setServerUrl(url)
            }
