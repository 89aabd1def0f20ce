/*
 * Starts the app against its own backend process, prints every text the dashboard shows, and saves
 * a picture of the root. Native graphics mode lets captureToImage draw real pixels for the PNG.
 */
package com.example.tempmail

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, with Robolectric as its host (see README): the backend stand-in on 127.0.0.1,
 * MainActivity launched against it until the dashboard shows its inbox address. Prints the texts
 * on the screen and writes target/dashboard.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        // A fresh backend rather than the shared one, so the printed URL belongs to this run
        // alone.
        val backend = Backend()
        println("Backend stand-in: ${backend.url}")
        launchApp(backend)
        compose.awaitText("@tempmail.test", substring = true)
        // The unmerged tree is searched so texts inside merged nodes print one by one, and a
        // single node may hold several texts.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println("screen: ${it.text}") }
        File("target/dashboard.png").outputStream().use {
            // The path is relative to the working directory, and the target folder must already
            // exist; PNG is lossless, so the quality value has no effect.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: target/dashboard.png")
    }
}
