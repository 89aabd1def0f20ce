/*
 * Hosts the app's single Compose screen. It sets up network monitoring, ads, the Retrofit client
 * and a messaging topic, then draws the navigation with overlays stacked on top. Security events
 * from SecurityEventBus are collected on the lifecycle scope into two Compose state fields, so
 * each new event recomposes the screen and shows its overlay. onSaveInstanceState writes those
 * fields under the keys "forceUpdate" and "tampering", and the start of onCreate reads them back
 * so a shown overlay survives recreation. Connectivity flows from NetworkMonitor into the offline
 * overlay.
 */
package com.example.tempmail

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.tempmail.data.NetworkMonitor
import com.example.tempmail.data.RetrofitClient
import com.example.tempmail.theme.TempMailTheme
import com.google.android.gms.ads.MobileAds
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private lateinit var networkMonitor: NetworkMonitor
    /**
     * Backed by mutableStateOf, so an assignment from the event collector recomposes the
     * setContent block; null means the overlay is not drawn.
     */
    private var forceUpdateState: SecurityEvent.ForceUpdate? by mutableStateOf(null)
    private var tamperingState: SecurityEvent.TamperingDetected? by mutableStateOf(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the array written in onSaveInstanceState, where index 0 is the message and
        // index 1 is the update URL.
        savedInstanceState?.getStringArray("forceUpdate")?.let { forceUpdateState = SecurityEvent.ForceUpdate(it[0], it[1]) }
        savedInstanceState?.getString("tampering")?.let { tamperingState = SecurityEvent.TamperingDetected(it) }
        
        // Initialize NetworkMonitor
        networkMonitor = NetworkMonitor(applicationContext)
        
        // Initialize AdMob SDK
        try {
            // Errors from ad SDK startup are caught and only printed, so a failure there does not
            // stop the activity from starting.
            MobileAds.initialize(this) {}
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        // Initialize Retrofit client
        RetrofitClient.initialize(applicationContext)
        
        // Observe security events asynchronously
        lifecycleScope.launch {
            // collect suspends for as long as lifecycleScope lives, so this coroutine runs until
            // the activity is destroyed; a later event of the same kind replaces the earlier one
            // in its field.
            SecurityEventBus.events.collect { event ->
                when (event) {
                    is SecurityEvent.ForceUpdate -> {
                        forceUpdateState = event
                    }
                    is SecurityEvent.TamperingDetected -> {
                        tamperingState = event
                    }
                }
            }
        }

        // Subscribe to FCM topic
        FirebaseMessaging.getInstance().subscribeToTopic("tempmail_users")
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("TempMailFCM", "Subscribed to tempmail_users topic successfully")
                } else {
                    Log.w("TempMailFCM", "Failed to subscribe to topic", task.exception)
                }
            }

        // Request Notification permission for Android 13+ (API 33)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The request is made only while the permission is not yet granted; request code
                // 101 is not checked anywhere in this class.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }

        enableEdgeToEdge()
        setContent {
            TempMailTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // With initial = true the app is treated as online until the monitor's flow
                    // first emits, so the offline overlay does not flash at startup.
                    val isOnline by networkMonitor.isOnline().collectAsState(initial = true)

                    // Box children are drawn in order, so tampering sits above force update, which
                    // sits above offline, which sits above the navigation.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        MainNavigation()
                        
                        // Offline overlay
                        if (!isOnline) {
                            OfflineOverlay()
                        }

                        // Force update overlay
                        forceUpdateState?.let { event ->
                            ForceUpdateOverlay(message = event.message, updateUrl = event.updateUrl)
                        }

                        // Tampering overlay
                        tamperingState?.let { event ->
                            TamperingOverlay(message = event.message)
                        }
                    }
                }
            }
        }
    }

    // The bus sends each event once, so a recreated activity takes the shown overlays from here.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored as message then URL, matching the indices onCreate reads.
        forceUpdateState?.let { outState.putStringArray("forceUpdate", arrayOf(it.message, it.updateUrl)) }
        tamperingState?.let { outState.putString("tampering", it.message) }
    }
}
