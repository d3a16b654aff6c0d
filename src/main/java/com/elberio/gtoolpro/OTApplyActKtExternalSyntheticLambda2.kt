package com.elberio.gtoolpro

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Holds twelve values: three strings, an icon, two longs, a flag, two callbacks, a fourth string
 * and two ints. It is invoked as a Compose content function.
 */
class `OTApplyActKt$$ExternalSyntheticLambda2`(str: String, str2: String, str3: String, imageVector: ImageVector, j: Long, j2: Long, z: Boolean, function0: Function0<*>, function02: Function0<*>, str4: String, i: Int, i2: Int) : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: String = str
    @JvmField val `f$1`: String = str2
    @JvmField val `f$10`: Int = i
    @JvmField val `f$11`: Int = i2
    @JvmField val `f$2`: String = str3
    @JvmField val `f$3`: ImageVector = imageVector
    @JvmField val `f$4`: Long = j
    @JvmField val `f$5`: Long = j2
    @JvmField val `f$6`: Boolean = z
    @JvmField val `f$7`: Function0<*> = function0
    @JvmField val `f$8`: Function0<*> = function02
    @JvmField val `f$9`: String = str4

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Compose passes the Composer and an Int. Both casts throw if the arguments differ, and
        // the twelve captured values go first.
        return OTApplyActKt.`$r8$lambda$KgHRTW_tQmSeynJ0cJ3ZcUl_p78`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, obj as Composer, obj2 as Int)
    }
}
