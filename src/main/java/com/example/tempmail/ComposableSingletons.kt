package com.example.tempmail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Holds the button label lambda as one shared instance. The Compose compiler wraps a composable
 * lambda in its ComposableLambda itself; a second, hand-made wrapper fails when it is invoked.
 */
internal object ComposableSingletons {
    // Button content: bold "Update Now" label
    val updateNowLabel: @Composable RowScope.() -> Unit = { Text("Update Now", fontWeight = FontWeight.Bold) }
}
