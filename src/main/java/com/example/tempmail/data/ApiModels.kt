package com.example.tempmail.data

import com.google.gson.annotations.SerializedName

/**
 * Replies of TempMailApiService. As in SettingsModel, Gson leaves a missing key null despite the
 * Kotlin type; message is set on a failure status.
 */
data class DomainListResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("domains") val domains: List<DomainModel>
)

data class DomainModel(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String
)

data class InboxResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("inbox") val inbox: InboxModel?
)

/**
 * expiresAt is ISO-8601 with an offset, as OffsetDateTime.parse reads it.
 */
data class InboxModel(
    @SerializedName("address") val address: String,
    @SerializedName("token") val token: String,
    @SerializedName("expires_at") val expiresAt: String,
    @SerializedName("expires_in_seconds") val expiresInSeconds: Long
)

data class EmailListResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("emails") val emails: List<EmailSummaryModel>?
)

data class EmailSummaryModel(
    @SerializedName("id") val id: Long,
    @SerializedName("sender") val sender: String,
    @SerializedName("subject") val subject: String,
    @SerializedName("received_at") val receivedAt: String
)

data class EmailDetailResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("email") val email: EmailDetailModel?
)

/**
 * body is HTML or plain text, as the mail was delivered.
 */
data class EmailDetailModel(
    @SerializedName("id") val id: Long,
    @SerializedName("sender") val sender: String,
    @SerializedName("subject") val subject: String,
    @SerializedName("received_at") val receivedAt: String,
    @SerializedName("body") val body: String,
    @SerializedName("attachments") val attachments: List<AttachmentModel>
)

data class AttachmentModel(
    @SerializedName("id") val id: Long,
    @SerializedName("file_name") val fileName: String,
    @SerializedName("size") val size: Long,
    @SerializedName("download_url") val downloadUrl: String
)

data class GenericResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?
)
