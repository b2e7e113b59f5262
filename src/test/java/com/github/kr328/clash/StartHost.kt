/*
 * Launches the main screen through MainHost, waits for its first status text, pumps it 100 more
 * times, then writes its visible text to main-screen.txt in java.io.tmpdir, prints it, and tries
 * to draw the window into main-screen.png beside it. The fixed 411×891 dp qualifiers and NATIVE
 * graphics mode let the decor view be measured and drawn into real pixels.
 */
package com.github.kr328.clash

import android.graphics.Bitmap
import android.graphics.Canvas
import com.github.kr328.clash.service.ShadowVpnBuilder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host (run only by `-Dtest=StartHost`): it starts the stand-ins, launches the
 * main screen and writes what it shows. It performs no job of the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class], qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHost {
    @Test
    fun start() {
        val host = MainHost()
        val activity = host.launch()
        // The connection status text appears only after the first fetch, so the text dump waits
        // for it.
        host.await("the first fetch") { activity.design!!.binding.connectionStatusText != null }
        repeat(100) { host.pump() }
        val out = File(System.getProperty("java.io.tmpdir"))
        val texts = host.texts()
        File(out, "main-screen.txt").writeText(texts + "\n")
        println("---- main screen ----\n$texts\n---------------------")
        // A failure to draw, for example Bitmap.createBitmap throwing on a zero width or height,
        // is printed instead of failing the run, and the text file is kept.
        runCatching {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: ${File(out, "main-screen.png")}")
        }.onFailure { println("no PNG: $it") }
        // The host is stopped even when no PNG was written, since runCatching absorbs drawing
        // errors.
        host.stop()
    }
}
