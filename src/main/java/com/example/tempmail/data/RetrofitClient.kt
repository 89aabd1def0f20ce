package com.example.tempmail.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import com.example.tempmail.SecurityEventBus
import com.example.tempmail.SecurityUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Until initialize runs, requests carry only the API key header and go to BASE_URL.
 */
object RetrofitClient {

    const val BASE_URL: String = "https://mailhost.example/"

    private var appContext: Context? = null

    fun initialize(context: Context) {
        // Keeps the application context, not the caller's, since this object outlives any
        // activity.
        appContext = context.applicationContext
        // Bodies hold inbox tokens and mail, so only a debuggable build logs them.
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
    }

    // Must match the key expected by the server.
    private const val API_KEY = "YOUR_API_KEY"

    // Logs request and response bodies in Logcat once initialize finds a debuggable build
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Logging runs before the header interceptor, so logged requests lack the X-App headers added
     * below.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val requestBuilder = request.newBuilder()
                .header("X-App-API-Key", API_KEY)

            // Attach package name, signature hash and version code once a context is available
            appContext?.let { ctx ->
                // Requests go to the server URL that Settings stored; an unusable one keeps BASE_URL.
                val serverUrl = runBlocking { PreferencesManager(ctx).serverUrlFlow.first() }
                request.url.toString().replace(BASE_URL, serverUrl).toHttpUrlOrNull()?.let { requestBuilder.url(it) }
                try {
                    val pkg = ctx.packageName
                    val runtimeSig = SecurityUtils.getAppSignatureHash(ctx)
                    val pInfo = ctx.packageManager.getPackageInfo(pkg, 0)
                    // Keeps only the low 32 bits of longVersionCode, dropping any major version
                    // part.
                    val vCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        pInfo.longVersionCode.toInt()
                    } else {
                        pInfo.versionCode
                    }
                    
                    // All three headers are set only if every lookup above succeeded; one
                    // exception skips them all.
                    requestBuilder.header("X-App-Package-Name", pkg)
                    requestBuilder.header("X-App-Signature", runtimeSig)
                    requestBuilder.header("X-App-Version-Code", vCode.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val resp = chain.proceed(requestBuilder.method(request.method, request.body).build())

            // HTTP 426 (update required) and 403 responses are reported to the security event bus.
            if (resp.code == 426 || resp.code == 403) {
                try {
                    // Peeking copies at most 2048 bytes and leaves the body unread, so Retrofit
                    // can still parse it.
                    val bodyString = resp.peekBody(2048).string()
                    SecurityEventBus.publishError(resp.code, bodyString)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            resp
        })
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    // Global API service instance, created on first use
    val apiService: TempMailApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TempMailApiService::class.java)
    }
}
