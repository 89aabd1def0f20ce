/*
 * Holds settings-screen composable lambdas as values created once in an object and reused by every
 * caller: a back icon, a server URL placeholder and the save button's content.
 */
package com.example.tempmail.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletons {

    /**
     * The "Back" content description is what accessibility services announce for this icon.
     */
    val backIconLambda: @Composable () -> Unit =
        { Icon(Icons.Default.ArrowBack, "Back", tint = TextPrimary) }

    /**
     * The placeholder shows the expected URL shape, ending in a slash as saveServerUrl stores it.
     */
    val serverUrlPlaceholder: @Composable () -> Unit = {
        Text("http://your-server/backend/public/", color = TextMuted, fontSize = 13.sp)
            }
    /**
     * The RowScope receiver lets this fill a row-based content slot; the icon and bold label sit
     * side by side, and Color.Unspecified makes the label take the surrounding content colour.
     */
    val saveButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Save, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Save Server URL", color = Color.Unspecified, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
}
