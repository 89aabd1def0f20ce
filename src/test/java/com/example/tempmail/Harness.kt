/*
 * Shared harness for the Robolectric tests. It provides a Python backend process per Backend
 * instance, synchronous reads of preferences, startHost to sign the package and reset preferences,
 * and AppTest to launch MainActivity and close it after each test. Tests call launchApp or
 * startHost first, then wait with until, await or awaitText. All three keep idling the main
 * looper, so posted callbacks and network replies get delivered.
 */
package com.example.tempmail

import android.app.Application
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.tempmail.data.PreferencesManager
import com.google.firebase.provider.FirebaseInitProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo

/** Runs stubs/backend.py on a free port of 127.0.0.1 until the JVM ends. */
class Backend(vararg settings: String) {
    /**
     * Port 0 lets the script choose a free port. Discarding stderr keeps it from filling a pipe,
     * while stdout stays piped for the line that gives the URL.
     */
    private val process = ProcessBuilder("python3", "stubs/backend.py", "--port", "0", *settings)
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    /**
     * Blocks until the script prints its first line and keeps everything after " on " as the base
     * URL. Paths are appended to it directly, so it ends with a slash.
     */
    val url: String = process.inputStream.bufferedReader().readLine().substringAfter(" on ")

    init {
        // The process is destroyed only at JVM shutdown, so every Backend lives for the rest of
        // the run.
        Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
    }

    /**
     * Each call uses a new OkHttpClient and sends the X-App-API-Key header. A null json gives a
     * request without a body, as GET and DELETE use, and the reply body is returned as text
     * whatever the status.
     */
    fun call(method: String, path: String, json: String? = null): String =
        OkHttpClient().newCall(
            Request.Builder().url(url + path).header("X-App-API-Key", "YOUR_API_KEY")
                .method(method, json?.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { it.body!!.string() }

    /**
     * The subject is placed into the JSON unescaped, so it must not contain quotes or backslashes,
     * and attachments is raw JSON. The HTML body is "Body of " plus the subject, which tests look
     * for.
     */
    fun deliver(to: String, subject: String, attachments: String = "[]") = call(
        "POST", "deliver",
        """{"to":"$to","from":"sender@example.org","subject":"$subject","html":"<p>Body of $subject</p>","attachments":$attachments}"""
    )

    companion object {
        // Started on first use and shared by every test in the JVM.
        val default by lazy { Backend() }
    }
}

val app: Application get() = ApplicationProvider.getApplicationContext()
val prefs get() = PreferencesManager(app)
/**
 * Blocks on Dispatchers.IO for the first value of the chosen flow; for example, stored {
 * inboxTokenFlow } gives the current token or null.
 */
fun <T> stored(read: PreferencesManager.() -> Flow<T>): T = runBlocking(Dispatchers.IO) { prefs.read().first() }

/** The certificate that the host reports the app as signed with. */
val certificate = Signature("3082010a0282010100c0ffee")

/**
 * Does the host's part: signs the package, starts Firebase as the manifest's provider would,
 * points the app at the backend with a fresh inbox and default settings.
 */
fun startHost(backend: Backend = Backend.default, setup: suspend PreferencesManager.() -> Unit = {}) {
    val signingInfo = SigningInfo()
    Shadow.extract<ShadowSigningInfo>(signingInfo).setSignatures(arrayOf(certificate))
    // Installs the certificate as the package's signing info, which the app's signature check
    // reads.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signingInfo
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.example.tempmail.firebaseinitprovider")
    // The main looper keeps running meanwhile: an app's DataStore write still under way resumes there.
    val write = CoroutineScope(Dispatchers.IO).launch {
        prefs.run {
            setServerUrl(backend.url)
            // Each start begins with no stored inbox, so the app creates a fresh one against this
            // backend.
            clearInbox()
            setAutoRefresh(true)
            setRefreshInterval(30)
            setNotificationsEnabled(true)
            setup()
        }
    }
    // Polls through until rather than blocking, so the main looper keeps running; fails after 10 s
    // if the writes never finish.
    until { write.isCompleted }
}

/**
 * Base of the tests that run the app: launchApp is startHost, then MainActivity launched as the
 * host launches it. Each app is closed after its test, so no work of it outlives the test.
 */
abstract class AppTest {
    /**
     * The empty rule hosts no activity of its own and finds the Compose content of whatever
     * ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Every scenario launchApp opens, so a test that launches twice still has both closed.
     */
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    fun launchApp(backend: Backend = Backend.default, setup: suspend PreferencesManager.() -> Unit = {}): ActivityScenario<MainActivity> {
        startHost(backend, setup)
        return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
    }

    @After
    fun closeApps() = launched.forEach { it.close() }
}

/** Runs the main looper until the condition holds, for code outside a compose rule. */
fun until(condition: () -> Boolean) {
    // 200 tries spaced 50 ms apart give the 10 s limit. The looper is idled before each check so
    // posted work has run.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not met in 10 s")
}

/** Waits up to 10 s, running the main looper, where network replies come back. */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    await { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
