/*
 * Keeps the email screen's constant title and icon content as composable lambdas stored once in an
 * object and shared by every caller.
 */
package com.example.tempmail.ui.email

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletons {
    internal val titleText: @Composable () -> Unit = {
        Text(
            text = "Email Message",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * The content description gives screen readers a label, since the icon carries no text.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back"
        )
    }
    /**
     * The error tint is read from the current MaterialTheme each time the lambda runs, so it
     * follows the surrounding theme.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete Email",
            tint = MaterialTheme.colorScheme.error
        )
    }
}
