package com.elberio.gtoolpro

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Without the Shizuku app there is no binder: no permission, no service, and the app takes its other routes. */
@RunWith(RobolectricTestRunner::class)
class ShizukuManagerTest {
    @Test
    fun withoutShizukuApp() {
        ShizukuObject.shizukuService = null
        val manager = ShizukuManager(RuntimeEnvironment.getApplication())
        assertFalse(manager.requestPermission())
        assertFalse(manager.checkPermission())
        val results = mutableListOf<Boolean>()
        manager.bindShizukuService { results += it }
        assertEquals(listOf(false), results)
        assertEquals(null, ShizukuObject.shizukuService)
    }
}
