package com.example.tempmail.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.tempmail.data.PreferencesManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal val TextPrimary = Color(0xFFECECF4)
internal val TextMuted = Color(0xFF7C7C94)

/** Each control shows the stored value and stores a change at once; the server URL on Save. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { PreferencesManager(context.applicationContext) }
    val scope = rememberCoroutineScope()
    val autoRefresh by prefs.autoRefreshFlow.collectAsState(initial = true)
    val refreshInterval by prefs.refreshIntervalFlow.collectAsState(initial = 30)
    val notificationsEnabled by prefs.notificationsEnabledFlow.collectAsState(initial = true)
    val serverUrlInput = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { serverUrlInput.value = prefs.serverUrlFlow.first() }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Settings", color = TextPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = { IconButton(onClick = onBackClick, content = ComposableSingletons.backIconLambda) }
        )
    }) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Server URL", color = TextPrimary, fontWeight = FontWeight.Bold)
            OutlinedTextField(
                value = serverUrlInput.value,
                onValueChange = { serverUrlInput.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = ComposableSingletons.serverUrlPlaceholder,
                singleLine = true
            )
            Button(onClick = {
                scope.launch {
                    saveServerUrl(prefs, serverUrlInput)
                    serverUrlInput.value = prefs.serverUrlFlow.first()
                }
            }, content = ComposableSingletons.saveButtonContent)
            SettingSwitch("Auto Refresh", autoRefresh) { scope.launch { applyAutoRefresh(prefs, it) } }
            Text("Refresh Interval", color = TextPrimary, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(10, 30, 60, 120).forEach { seconds ->
                    FilterChip(
                        selected = refreshInterval == seconds,
                        onClick = { scope.launch { applyRefreshInterval(prefs, seconds) } },
                        label = { Text("${seconds}s") }
                    )
                }
            }
            SettingSwitch("Notifications", notificationsEnabled) { scope.launch { applyNotificationsEnabled(prefs, it) } }
        }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, Modifier.weight(1f), color = TextPrimary)
        Switch(checked = checked, onCheckedChange = null)
    }
}
