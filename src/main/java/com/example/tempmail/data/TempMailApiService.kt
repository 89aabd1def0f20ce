/*
 * Declares the endpoints that RetrofitClient builds into apiService; Gson parses each suspend
 * call's JSON reply into its return type, and inbox calls name the inbox by a token path segment.
 */
package com.example.tempmail.data

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TempMailApiService {

    @GET("api/settings")
    suspend fun getAppSettings(): SettingsResponse

    @GET("api/domains")
    suspend fun getDomains(): DomainListResponse

    @POST("api/inbox")
    suspend fun createInbox(
        @Query("domain_id") domainId: Long? = null,
        @Query("local_part") localPart: String? = null
    ): InboxResponse

    @GET("api/inbox/{token}/emails")
    suspend fun getEmails(@Path("token") token: String): EmailListResponse

    @GET("api/inbox/{token}/emails/{id}")
    suspend fun getEmailDetails(
        @Path("token") token: String,
        @Path("id") emailId: Long
    ): EmailDetailResponse

    /**
     * Removes one email, while deleteInbox below takes only the token.
     */
    @DELETE("api/inbox/{token}/emails/{id}")
    suspend fun deleteEmail(
        @Path("token") token: String,
        @Path("id") emailId: Long
    ): GenericResponse

    @DELETE("api/inbox/{token}")
    suspend fun deleteInbox(@Path("token") token: String): GenericResponse
}
