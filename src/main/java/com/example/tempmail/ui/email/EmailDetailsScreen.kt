package com.example.tempmail.ui.email

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.tempmail.data.AttachmentModel
import com.example.tempmail.theme.textGray
import com.example.tempmail.ui.dashboard.AdSection

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmailDetailsScreen(messageId: Long, token: String, onBackClick: () -> Unit) {
    val viewModel: EmailDetailsViewModel = viewModel()
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    LaunchedEffect(token, messageId) { viewModel.loadEmailDetails(token, messageId) }

    Scaffold(topBar = {
        TopAppBar(
            title = ComposableSingletons.titleText,
            navigationIcon = { IconButton(onClick = onBackClick, content = ComposableSingletons.backIcon) },
            actions = {
                IconButton(onClick = { viewModel.deleteEmail(token, messageId, onBackClick) }, content = ComposableSingletons.deleteIcon)
            }
        )
    }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (state.isLoading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            state.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
            state.email?.let { email ->
                item { AdSection(state.settings, state.settings?.adBeforeMessageCode) }
                item {
                    Column {
                        Text(email.subject, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text("From: ${email.sender}")
                        Text(email.receivedAt, color = textGray, fontSize = 12.sp)
                    }
                }
                item { Card(Modifier.fillMaxWidth()) { Text(AnnotatedString.fromHtml(email.body), Modifier.padding(16.dp)) } }
                item { AdSection(state.settings, state.settings?.adMessageBoxCode) }
                attachmentItems(email.attachments, context)
            }
        }
    }
}

/** An attachment's name and size; tapping it calls onDownload. */
@Composable
internal fun AttachmentItemCard(attachment: AttachmentModel, onDownload: () -> Unit) {
    Card(onClick = onDownload, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.AttachFile, null)
            Column(Modifier.padding(start = 12.dp)) {
                Text(attachment.fileName, fontWeight = FontWeight.Bold)
                Text(Formatter.formatShortFileSize(LocalContext.current, attachment.size), color = textGray, fontSize = 12.sp)
            }
        }
    }
}
