/*
 * Draws the app's name centred in the theme's purple and the dashboard's font, while a timed
 * effect hands control to the caller's navigation callback.
 */
package com.example.tempmail.ui.splash

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.tempmail.theme.neonPurple
import com.example.tempmail.ui.dashboard.outfitFont
import kotlinx.coroutines.delay

/** Shows the app's name for 1.5 s, then calls onNavigateToHome once. */
@Composable
fun SplashScreen(onNavigateToHome: () -> Unit) {
    // Keyed on Unit, the effect starts once when the screen enters composition and is not
    // restarted on recomposition. If the screen leaves before the delay ends, the effect is
    // cancelled and onNavigateToHome is never called.
    LaunchedEffect(Unit) {
        delay(1500)
        onNavigateToHome()
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("TempMail Pro", color = neonPurple, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold, fontFamily = outfitFont)
    }
}
