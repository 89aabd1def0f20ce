package com.example.tempmail.ui.dashboard

import com.example.tempmail.data.EmailSummaryModel

class DashboardItemKey(
    private val key: (Int, EmailSummaryModel) -> Any,
    private val items: List<EmailSummaryModel>,
) : (Int) -> Any {
    /**
     * p1 must be a valid index into items, or the lookup throws.
     */
    override fun invoke(p1: Int): Any {
        return key(p1, items[p1])
    }
}
