/*
 * Wraps the Shizuku library: checks whether the Shizuku app is installed and reachable, requests
 * its permission and binds MyShizukuService as a user service. Permission results come back
 * asynchronously through onRequestPermissionResult, which only shows a toast. A successful bind
 * stores the service proxy in ShizukuObject.shizukuService, and later bind calls reuse it until
 * the service disconnects.
 */
package com.elberio.gtoolpro

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.widget.Toast

import rikka.shizuku.Shizuku

class ShizukuManager(private val context: Context) : Shizuku.OnRequestPermissionResultListener {
    init {
        // Registered at construction so that results of requestPermission(0) reach this instance.
        Shizuku.addRequestPermissionResultListener(this)
    }

    override fun onRequestPermissionResult(requestCode: Int, grantResult: Int) {
        // Only request code 0, the code requestPermission uses, is handled; other codes are
        // ignored.
        if (requestCode == 0) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                Toast.makeText(context, "Shizuku permission granted", Toast.LENGTH_SHORT).show()
            } else {
                // Permission denied
                Toast.makeText(context, "Shizuku permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun checkPermission(): Boolean {
        // && short-circuits, so checkSelfPermission is queried only after pingBinder shows the
        // Shizuku binder is alive.
        return Shizuku.pingBinder() && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
    }

    fun isShizukuInstalled(): Boolean {
        val packageName = "moe.shizuku.privileged.api"
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Returns true whenever the binder answers, including when a permission request was just sent
     * and its answer is still pending; false only means the binder did not respond.
     */
    fun requestPermission(): Boolean {
        return if (Shizuku.pingBinder()) {
            if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
                Shizuku.requestPermission(0)
            }
            true
        } else {
            false
        }
    }

    // Reuses an existing service connection, otherwise binds the user service
    fun bindShizukuService(onResult: (Boolean) -> Unit) {
        if(ShizukuObject.shizukuService != null) {
            println("Shizuku Service Already Connected")
            onResult(true)
            return
        }

        val userServiceArgs = Shizuku.UserServiceArgs(
            ComponentName(
                "com.elberio.gtoolpro",
                MyShizukuService::class.java.name
            )
        )
            .daemon(false)
            .processNameSuffix("service")
            .debuggable(false)
            .version(20250801)


        try {
            // Binding a user service needs Shizuku API 10 or newer; older servers get a false
            // result instead of a bind.
            if (Shizuku.getVersion() < 10) {
                println("Requires Shizuku API 10")
                onResult(false)
            } else {
                Shizuku.bindUserService(
                    userServiceArgs,
                    object : ServiceConnection {
                        override fun onServiceConnected(componentName: ComponentName, binder: IBinder?) {
                            // A null or dead binder counts as failure, so shizukuService is never
                            // set to an unusable proxy.
                            if (binder != null && binder.pingBinder()) {
                                ShizukuObject.shizukuService = IMyService.Stub.asInterface(binder)
                                println("Shizuku Service Connected")
                                onResult(true)
                            } else {
                                println("Invalid binder received for $componentName")
                                onResult(false)
                            }
                        }

                        override fun onServiceDisconnected(componentName: ComponentName) {
                            println("Shizuku Service Disconnected: ${componentName.className}")
                            // Clearing the proxy makes the next bindShizukuService call bind again
                            // instead of reusing it.
                            ShizukuObject.shizukuService = null
                        }
                    }
                )
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            println(t.toString())
            onResult(false)
        }

    }
}
