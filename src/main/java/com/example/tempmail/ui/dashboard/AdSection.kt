package com.example.tempmail.ui.dashboard

import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.tempmail.data.SettingsModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * One ad section of the dashboard or the email screen. Shows nothing unless ads are enabled and
 * the section has a code: an AdMob banner with the code as its unit id, else the code as HTML.
 */
@Composable
fun AdSection(settings: SettingsModel?, code: String?) {
    if (settings == null || !settings.adsEnabled || code.isNullOrBlank()) return
    AndroidView(
        factory = { context ->
            if (settings.adProvider == "admob") {
                AdView(context).apply {
                    adSize = AdSize.BANNER
                    adUnitId = code
                    loadAd(AdRequest.Builder().build())
                }
            } else {
                WebView(context).apply { loadDataWithBaseURL(null, code, "text/html", "utf-8", null) }
            }
        },
        modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp)
    )
}
