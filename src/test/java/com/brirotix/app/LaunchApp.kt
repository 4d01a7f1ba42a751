package com.brirotix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app as Android does, under Robolectric, against the
 * stand-in server; prints the activity now shown and saves its window as target/screen.png.
 * Named so that the test run leaves it out; run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun start() {
        AppRun.server()
        AppRun.startProcess()
        val shown = AppRun.launch(StartActivity::class.java, AppRun.launcherIntent())
        AppRun.waitFor(2_000) { false }
        val root = shown.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Shown: ${shown.javaClass.name}; window saved as ${png.absolutePath}")
    }
}
