/*
 * Immutable snapshot of what the dashboard renders: available domains, the current inbox with its
 * token and expiry, fetched emails, loading flags, messages and settings.
 */
package com.example.tempmail.ui.dashboard

import com.example.tempmail.data.DomainModel
import com.example.tempmail.data.EmailSummaryModel
import com.example.tempmail.data.SettingsModel

/**
 * Every field has a default, so DashboardUiState() is a valid empty, idle state.
 */
data class DashboardUiState(
    val domains: List<DomainModel> = emptyList(),
    val inboxAddress: String? = null,
    val token: String? = null,
    val expiresAt: String? = null,
    val expiresInSeconds: Long = 0,
    val emails: List<EmailSummaryModel> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val message: String? = null,
    val successMessage: String? = null,
    val settings: SettingsModel? = null
)
