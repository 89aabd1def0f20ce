/*
 * Holds the dashboard's fixed Compose fragments as top-level lambda values: the title, the search
 * field's placeholder and icons, an empty-results list item, and dialog pieces. Each lambda is
 * created once, when the file's values are first used, and is then reused wherever it is passed as
 * slot content. Their receiver types limit where each one can be invoked.
 */
package com.example.tempmail.ui.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.tempmail.theme.neonPurple
import com.example.tempmail.theme.textGray

// Static composable content shared by the dashboard screen.

internal val appTitle: @Composable () -> Unit = {
    Text(
        text = "TempMail Pro",
        color = neonPurple,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = outfitFont,
        letterSpacing = 0.5.sp
    )
}

/**
 * Text is textGray at 80% alpha, the same tint the two search icons use, so the field's hints look
 * alike.
 */
internal val searchPlaceholder: @Composable () -> Unit = {
    Text(text = "Search emails by sender or subject\u2026", color = textGray.copy(0.8f), fontSize = 14.sp)
}

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
        tint = textGray.copy(0.8f)
    )
}

/**
 * Unlike the search icon, this one has a "Clear" description, so screen readers announce it.
 */
internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Clear,
        contentDescription = "Clear",
        tint = textGray.copy(0.8f)
    )
}

/**
 * The LazyItemScope receiver means it can only be invoked as the content of a lazy list item.
 */
internal val noMatchingEmails: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
        // The Box fills the width and centers this message inside 40dp of vertical padding.
        Text(text = "No matching emails found", color = textGray)
    }
}

// Intentionally empty content.
internal val noConfirmButton: @Composable () -> Unit = {
}

/**
 * The RowScope receiver matches button content slots; full width plus centered alignment keeps the
 * label centered across the whole button.
 */
internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Cancel",
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center
    )
}

/**
 * Uses outfitFont, as appTitle does, and is centered across the full width.
 */
internal val selectDomainTitle: @Composable () -> Unit = {
    Text(
        text = "Select Domain",
        modifier = Modifier.fillMaxWidth(),
        fontWeight = FontWeight.Bold,
        fontFamily = outfitFont,
        textAlign = TextAlign.Center
    )
}
