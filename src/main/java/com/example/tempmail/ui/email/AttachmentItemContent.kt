/*
 * Adds attachment cards to a lazy list, each with a download handler that passes the attachment's
 * URL to any app that handles ACTION_VIEW.
 */
package com.example.tempmail.ui.email

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.example.tempmail.data.AttachmentModel

/** One card per attachment; tapping it opens the download link in an external viewer. */
internal fun LazyListScope.attachmentItems(
    items: List<AttachmentModel>,
    context: Context
) {
    // The handler is remembered per attachment and context, so recomposition reuses the same
    // lambda until either one changes.
    items(items) { attachment ->
        AttachmentItemCard(
            attachment = attachment,
            onDownload = remember(attachment, context) {
                {
                    // Any exception, such as no installed app being able to handle the URI, is
                    // caught and shown as a short toast instead of crashing.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(attachment.downloadUrl))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(context, "Cannot open download link", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }
}
