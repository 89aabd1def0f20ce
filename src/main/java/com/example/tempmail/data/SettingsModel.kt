/*
 * Holds the app settings that the server returns inside SettingsResponse: ad toggles, ad placement
 * codes, and the latest app version code with its update link and end-of-life message.
 */
package com.example.tempmail.data

import com.google.gson.annotations.SerializedName

data class SettingsModel(
    @SerializedName("ads_enabled") val adsEnabled: Boolean,
    @SerializedName("ad_provider") val adProvider: String,
    @SerializedName("ad_top_section_code") val adTopSectionCode: String?,
    @SerializedName("ad_inbox_section_code") val adInboxSectionCode: String?,
    @SerializedName("ad_before_message_code") val adBeforeMessageCode: String?,
    @SerializedName("ad_message_box_code") val adMessageBoxCode: String?,
    @SerializedName("ad_popup_enabled") val adPopupEnabled: Boolean,
    @SerializedName("ad_popup_code") val adPopupCode: String?,
    @SerializedName("admob_app_id") val admobAppId: String?,
    @SerializedName("app_latest_version_code") val appLatestVersionCode: Int,
    @SerializedName("app_update_url") val appUpdateUrl: String,
    @SerializedName("app_eol_message") val appEolMessage: String?
)
