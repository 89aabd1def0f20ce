package com.example.tempmail.data

/**
 * The view models' one way to the backend; each call hands on to the API service.
 */
class DataRepository(private val apiService: TempMailApiService) {
    suspend fun getAppSettings() = apiService.getAppSettings()
    suspend fun getDomains() = apiService.getDomains()
    suspend fun createInbox(domainId: Long?, localPart: String?) = apiService.createInbox(domainId, localPart)
    suspend fun getEmails(token: String) = apiService.getEmails(token)
    suspend fun getEmailDetails(token: String, emailId: Long) = apiService.getEmailDetails(token, emailId)
    suspend fun deleteEmail(token: String, emailId: Long) = apiService.deleteEmail(token, emailId)
    suspend fun deleteInbox(token: String) = apiService.deleteInbox(token)
}
