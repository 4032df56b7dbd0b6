/*
 * Waits for the seed and for Compose to go idle, walks the unmerged semantics tree for texts, then
 * draws the window's decor view into a bitmap of its size and writes that as PNG.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the tests): starts MainActivity under Robolectric,
 * prints the texts of its first screen and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @get:Rule
    val rule = appRule()

    @Test
    fun start() {
        rule.waitForText("FOX")
        rule.waitForIdle()
        // Each node gives its own Text entries before those of its children, so the list follows
        // the tree depth first; the unmerged tree keeps texts that merging would fold into a
        // parent.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        println("== texts on the first screen ==")
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val view = rule.activity.window.decorView
        // The class's NATIVE graphics mode is what lets this draw produce real pixels under
        // Robolectric.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing runs on the UI thread, which owns the view hierarchy.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // A relative path, resolved against the working directory of the run.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: ${file.absolutePath} ==")
    }
}
