package com.example.tempmail

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.tempmail.theme.neonPurple

/**
 * Covers the whole app; its pointer handler consumes every touch, so nothing beneath takes input.
 */
@Composable
private fun FullScreenOverlay(title: String, message: String, content: @Composable ColumnScope.() -> Unit = {}) {
    Column(
        Modifier.fillMaxSize().background(Color(0xF80E0E16))
            .pointerInput(Unit) { awaitPointerEventScope { while (true) awaitPointerEvent().changes.forEach { it.consume() } } }
            .padding(32.dp),
        Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        Alignment.CenterHorizontally
    ) {
        Text(title, color = neonPurple, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(message, color = Color.White, textAlign = TextAlign.Center)
        content()
    }
}

@Composable
fun OfflineOverlay() {
    FullScreenOverlay("No Internet Connection", "You are offline. Check your connection; the app goes on once it is back.")
}

@Composable
fun ForceUpdateOverlay(message: String, updateUrl: String) {
    val context = LocalContext.current
    FullScreenOverlay("Update Required", message) {
        Button(
            onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))) },
            content = ComposableSingletons.updateNowLabel
        )
    }
}

@Composable
fun TamperingOverlay(message: String) {
    FullScreenOverlay("Security Alert", message)
}
