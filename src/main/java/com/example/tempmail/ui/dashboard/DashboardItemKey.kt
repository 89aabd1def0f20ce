package com.example.tempmail.ui.dashboard

import com.example.tempmail.data.EmailSummaryModel

class DashboardItemKey(
    private val key: (Int, EmailSummaryModel) -> Any,
    private val items: List<EmailSummaryModel>,
) : (Int) -> Any {
    /**
     * index must be a valid index into items, or the lookup throws.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
