package com.example.tempmail

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Serializable so the back stack can save and restore this destination.
 */
@Serializable
data object Settings : NavKey
