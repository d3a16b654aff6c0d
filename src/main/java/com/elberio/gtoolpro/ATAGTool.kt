/*
 * Initializes settings and a shared Shizuku manager when the application starts.
 */
package com.elberio.gtoolpro

import android.app.Application

class ATAGTool : Application() {
    override fun onCreate() {
        super.onCreate()
        SettingsManager.initialize(this)
        ShizukuObject.shizuku = ShizukuManager(this)
    }
}
