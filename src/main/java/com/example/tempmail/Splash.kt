package com.example.tempmail

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * The start destination; it is dropped from the back stack once the dashboard opens.
 */
@Serializable
data object Splash : NavKey
