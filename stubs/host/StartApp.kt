// Stand-in for the device that hosts the app (not part of the app): the start command. It starts the
// stub server, then the app under Robolectric from the manifest's launcher activity, and plays the
// host's part and no more: it launches each activity that the app starts, and for each screen prints
// the activity's name and the texts on it and writes a PNG of it to target/screens/. It ends by itself
// when the app starts no further activity.
package com.elberio.gtoolpro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import stubs.documents.ExternalStorageDocumentsProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun run() {
        ShadowChoreographer.setPaused(true)
        val server = startStubServer()
        ExternalStorageDocumentsProvider.register()
        println("Stub server: ${server.baseUrl}")
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val dir = File("target/screens").apply { mkdirs() }
        var screen = 0
        while (intent != null && screen < 10) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val controller = launch(type, intent)
            screen++
            // Wait for the screen to settle, or for the app to start its next activity.
            var next: Intent? = null
            val end = System.currentTimeMillis() + 20000
            var shown = emptyList<String>()
            while (next == null && System.currentTimeMillis() < end) {
                Ui.idle(200)
                shown = Ui.texts()
                next = nextStarted()
            }
            val png = File(dir, "%02d-%s.png".format(screen, type.simpleName))
            val view = controller.get().window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen $screen: ${type.simpleName}")
            shown.forEach { println("  $it") }
            println("  (picture: ${png.path})")
            controller.close()
            Ui.idle()
            intent = next
        }
        server.stop()
    }
}
