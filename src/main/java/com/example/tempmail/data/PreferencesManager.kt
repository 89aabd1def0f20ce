/*
 * Keeps app settings and the current inbox session in a Preferences DataStore. Each value is read
 * through a Flow and written by a suspend setter, and every write makes the flows emit again.
 */
package com.example.tempmail.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PreferencesManager(private val context: Context) {

    /**
     * These string names are the persisted keys, so renaming one leaves values saved under the old
     * name unread.
     */
    companion object {
        val SERVER_URL = stringPreferencesKey("server_url")
        val INBOX_ADDRESS = stringPreferencesKey("inbox_address")
        val INBOX_TOKEN = stringPreferencesKey("inbox_token")
        val INBOX_EXPIRES = stringPreferencesKey("inbox_expires")
        val AUTO_REFRESH = booleanPreferencesKey("auto_refresh")
        val REFRESH_INTERVAL = intPreferencesKey("refresh_interval_secs")
        val NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
        val DARK_THEME = booleanPreferencesKey("dark_theme")
        val FCM_TOKEN = stringPreferencesKey("fcm_token")
    }

    /**
     * A missing key yields its default here without writing it, so storage stays empty until a
     * setter runs.
     */
    val serverUrlFlow: Flow<String> = context.dataStore.data.map {
        it[SERVER_URL] ?: "http://10.0.2.2/tempmail/backend/public/"
    }
    /**
     * Nullable flows emit null before saveInbox runs or after clearInbox.
     */
    val inboxAddressFlow: Flow<String?> = context.dataStore.data.map { it[INBOX_ADDRESS] }
    val inboxTokenFlow: Flow<String?> = context.dataStore.data.map { it[INBOX_TOKEN] }
    val inboxExpiresFlow: Flow<String?> = context.dataStore.data.map { it[INBOX_EXPIRES] }
    /**
     * Each flow maps the whole preferences snapshot, so a change to any key re-emits every flow
     * even when its own value is unchanged.
     */
    val autoRefreshFlow: Flow<Boolean> = context.dataStore.data.map { it[AUTO_REFRESH] ?: true }
    val refreshIntervalFlow: Flow<Int> = context.dataStore.data.map { it[REFRESH_INTERVAL] ?: 30 }
    val notificationsEnabledFlow: Flow<Boolean> = context.dataStore.data.map { it[NOTIFICATIONS_ENABLED] ?: true }
    val darkThemeFlow: Flow<Boolean> = context.dataStore.data.map { it[DARK_THEME] ?: true }
    val fcmTokenFlow: Flow<String?> = context.dataStore.data.map { it[FCM_TOKEN] }

    suspend fun setServerUrl(url: String) { context.dataStore.edit { it[SERVER_URL] = url } }
    /**
     * The three inbox fields are written in one edit, so collectors never see a new address paired
     * with an old token.
     */
    suspend fun saveInbox(address: String, token: String, expiresAt: String) {
        context.dataStore.edit {
            it[INBOX_ADDRESS] = address
            it[INBOX_TOKEN] = token
            it[INBOX_EXPIRES] = expiresAt
        }
    }
    /**
     * The inbox keys are removed together, and the other settings are kept.
     */
    suspend fun clearInbox() {
        context.dataStore.edit {
            it.remove(INBOX_ADDRESS); it.remove(INBOX_TOKEN); it.remove(INBOX_EXPIRES)
        }
    }
    suspend fun setAutoRefresh(enabled: Boolean) { context.dataStore.edit { it[AUTO_REFRESH] = enabled } }
    /**
     * The value is stored as given, with no range check.
     */
    suspend fun setRefreshInterval(seconds: Int) { context.dataStore.edit { it[REFRESH_INTERVAL] = seconds } }
    suspend fun setNotificationsEnabled(enabled: Boolean) { context.dataStore.edit { it[NOTIFICATIONS_ENABLED] = enabled } }
    suspend fun setDarkTheme(enabled: Boolean) { context.dataStore.edit { it[DARK_THEME] = enabled } }
    suspend fun setFcmToken(token: String) { context.dataStore.edit { it[FCM_TOKEN] = token } }
}
