package com.example.tempmail.ui.dashboard

import com.example.tempmail.data.EmailSummaryModel

class DashboardItemContentType(
    private val items: List<EmailSummaryModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index before null is returned.
        items[index]
        // All items share a single content type
        return null
    }
}
