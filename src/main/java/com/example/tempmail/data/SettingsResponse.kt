/*
 * Wraps the api/settings reply: a status string and an optional settings object.
 */
package com.example.tempmail.data

import com.google.gson.annotations.SerializedName

data class SettingsResponse(
    @SerializedName("status") val status: String,
    @SerializedName("settings") val settings: SettingsModel?
)
