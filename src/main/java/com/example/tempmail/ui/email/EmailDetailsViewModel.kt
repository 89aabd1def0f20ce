/*
 * Holds the state for one email's detail screen and runs its network calls on viewModelScope. Each
 * call writes its result into one MutableStateFlow, which the UI reads through the read-only
 * uiState. App settings load once when the view model is built. Email details and deletion run
 * only when the UI calls them with a token and email id. A failure sets an error message that
 * stays until clearError is called.
 */
package com.example.tempmail.ui.email

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.tempmail.data.DataRepository
import com.example.tempmail.data.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EmailDetailsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = DataRepository(RetrofitClient.apiService)

    private val _uiState = MutableStateFlow(EmailDetailsUiState())
    val uiState: StateFlow<EmailDetailsUiState> = _uiState.asStateFlow()

    init {
        loadSettings()
    }

    fun loadSettings() {
        viewModelScope.launch {
            try {
                val response = repository.getAppSettings()
                // Settings change only on a "success" status; on any other status or an exception,
                // the previous settings stay and the failure is only logged.
                if (response.status == "success") {
                    _uiState.update { it.copy(settings = response.settings) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadEmailDetails(token: String, emailId: Long) {
        viewModelScope.launch {
            // Clearing the error first keeps a message from an earlier call from showing during
            // the new load.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val response = repository.getEmailDetails(token, emailId)
                // A "success" status with a null email counts as a failure and falls back to the
                // default message when the server sends none.
                if (response.status == "success" && response.email != null) {
                    _uiState.update { it.copy(email = response.email, isLoading = false) }
                } else {
                    _uiState.update { it.copy(error = response.message ?: "Failed to load email details", isLoading = false) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Network error: ${e.localizedMessage}", isLoading = false) }
            }
        }
    }

    fun deleteEmail(token: String, emailId: Long, onDeleted: () -> Unit) {
        viewModelScope.launch {
            // Unlike loadEmailDetails, this leaves any earlier error in place while the delete
            // runs.
            _uiState.update { it.copy(isLoading = true) }
            try {
                val response = repository.deleteEmail(token, emailId)
                if (response.status == "success") {
                    _uiState.update { it.copy(isDeleted = true, isLoading = false) }
                    // The callback runs only after isDeleted is set and never on a failed delete.
                    onDeleted()
                } else {
                    _uiState.update { it.copy(error = response.message ?: "Failed to delete email", isLoading = false) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Failed to delete email: ${e.localizedMessage}", isLoading = false) }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}
