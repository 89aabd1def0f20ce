/*
 * Navigation key for one email's details screen, carrying its id and token string.
 */
package com.example.tempmail

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class EmailDetails(val emailId: Long, val token: String) : NavKey
