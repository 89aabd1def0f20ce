package com.example.tempmail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight

/**
 * Holds the button label lambda as one shared instance; its key matches the number in its name.
 */
internal object `ComposableSingletons$MainActivityKt` {
    // Button content: bold "Update Now" label
    val `lambda$-1190796276`: ComposableLambda = composableLambdaInstance(-1190796276, false, @Composable { _: RowScope -> Text("Update Now", fontWeight = FontWeight.Bold) })
}
