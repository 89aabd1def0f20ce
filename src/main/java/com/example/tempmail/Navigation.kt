/*
 * Builds the app's screen navigation as one back stack of route keys that starts at Splash; the
 * top key picks the screen shown. Each screen gets lambdas that edit that same stack: Splash
 * replaces itself with Dashboard, Dashboard pushes EmailDetails or Settings, and those screens pop
 * back.
 */
package com.example.tempmail

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay

import com.example.tempmail.ui.dashboard.DashboardScreen
import com.example.tempmail.ui.email.EmailDetailsScreen
import com.example.tempmail.ui.settings.SettingsScreen
import com.example.tempmail.ui.splash.SplashScreen

@Composable
fun MainNavigation() {
    // Every lambda below mutates this single remembered list.
    val backStack = rememberNavBackStack(Splash) // Start at Splash

    // System back pops the top key; removeLastOrNull leaves an empty stack unchanged.
    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider {

            // Splash Screen Route
            entry<Splash> {
                // Popping before pushing turns [Splash] into [Dashboard], so back from the inbox
                // never returns to Splash.
                SplashScreen(
                    onNavigateToHome = {
                        backStack.removeLastOrNull() // Drop Splash from the back stack
                        backStack.add(Dashboard)     // Jump to Inbox
                    }
                )
            }

            // Dashboard / Inbox Route
            entry<Dashboard> {
                // The EmailDetails key carries emailId and token, so EmailDetailsScreen gets both
                // values from the key.
                DashboardScreen(
                    onEmailClick = { emailId, token ->
                        backStack.add(EmailDetails(emailId, token))
                    },
                    onSettingsClick = {
                        backStack.add(Settings) // Open the Settings Screen
                    }
                )
            }

            // Email Details Route
            entry<EmailDetails> { key ->
                EmailDetailsScreen(
                    messageId = key.emailId,
                    token = key.token,
                    onBackClick = { backStack.removeLastOrNull() }
                )
            }

            // Settings Route
            entry<Settings> {
                SettingsScreen(
                    onBackClick = { backStack.removeLastOrNull() } // Return back to the previous screen
                )
            }
        }
    )
}
