package com.example.tempmail.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val neonPurple = Color(0xFFB24BF3)
val textGray = Color(0xFF9A9AB0)

private val colors = darkColorScheme(
    primary = neonPurple,
    onPrimary = Color.White,
    background = Color(0xFF0E0E16),
    surface = Color(0xFF1A1A26),
    surfaceVariant = Color(0xFF262636),
    onSurfaceVariant = textGray,
    error = Color(0xFFFF5370)
)

@Composable
fun TempMailTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, content = content)
}
