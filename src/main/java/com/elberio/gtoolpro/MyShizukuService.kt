package com.elberio.gtoolpro

import java.io.File
import kotlin.system.exitProcess

/**
 * The Shizuku user service behind IMyService. Shizuku starts it in its own process with Shizuku's
 * rights (shell or root), which reach the game's data folder where the app's own rights do not.
 */
class MyShizukuService : IMyService.Stub() {
    // The service's process exists only for this service.
    override fun destroy() {
        exitProcess(0)
    }

    override fun copyFile(source: String, target: String): String = try {
        File(source).copyTo(File(target), overwrite = true)
        ""
    } catch (e: Exception) {
        e.toString()
    }
}
