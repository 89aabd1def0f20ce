/*
 * State for the email details screen: the loaded message, loading and error status, a deleted flag
 * and settings.
 */
package com.example.tempmail.ui.email

import com.example.tempmail.data.EmailDetailModel
import com.example.tempmail.data.SettingsModel

data class EmailDetailsUiState(
    val email: EmailDetailModel? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isDeleted: Boolean = false,
    val settings: SettingsModel? = null
)
