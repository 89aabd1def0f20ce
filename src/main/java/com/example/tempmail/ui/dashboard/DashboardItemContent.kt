/*
 * Renders one email row of a lazy dashboard list. Each call looks up the email at the given index
 * and builds a swipe-to-dismiss state that uses a DismissStateHandler to confirm value changes. It
 * then passes that state, the email, the shared UI state and the click and popup-ad states to
 * EmailItemContent, shown inside an animated wrapper. The constructor values are shared by every
 * row, while the handler is remembered per email.
 */
package com.example.tempmail.ui.dashboard

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.example.tempmail.data.EmailSummaryModel

class DashboardItemContent(
    private val items: List<EmailSummaryModel>,
    private val hapticFeedback: HapticFeedback,
    private val viewModel: DashboardViewModel,
    private val state: State<DashboardUiState>,
    private val onEmailClick: (Long, String) -> Unit,
    private val pendingEmailClick: MutableState<Pair<Long, String>?>,
    private val showPopupAd: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or the lookup throws.
        val email = items[index]
        // Keyed on the haptics, view model and email, so the same handler survives recomposition
        // and is rebuilt only when one of them changes.
        val dismissState = remember(hapticFeedback, viewModel, email) {
            DismissStateHandler(
            hapticFeedback,
            viewModel,
            email,
        ) }
        val swipeState = rememberSwipeToDismissBoxState(confirmValueChange = dismissState)
        // With visible fixed at true, the 400 ms fade-and-slide enter runs when the row first
        // composes.
        AnimatedVisibility(
            visible = true,
            enter = fadeIn(animationSpec = tween(durationMillis = 400)) +
                    slideInVertically(animationSpec = tween(durationMillis = 400)),
            exit = fadeOut(animationSpec = tween(durationMillis = 300)),
            content = EmailItemContent(
                swipeState,
                email,
                state,
                onEmailClick,
                index,
                pendingEmailClick,
                showPopupAd,
                ),
        )
    }
}
