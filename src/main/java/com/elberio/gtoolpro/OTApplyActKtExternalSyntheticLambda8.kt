package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds thirteen captured values with the Context first. It is invoked with no argument and
 * returns the callee's result.
 */
class `OTApplyActKt$$ExternalSyntheticLambda8`(context: Context, sAFHelper: SAFHelper, coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, mutableState5: MutableState<*>, downloadViewModel: DownloadViewModel, mutableState6: MutableState<*>, mutableState7: MutableState<*>, mutableState8: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: Context = context
    @JvmField val `f$1`: SAFHelper = sAFHelper
    @JvmField val `f$10`: MutableState<*> = mutableState6
    @JvmField val `f$11`: MutableState<*> = mutableState7
    @JvmField val `f$12`: MutableState<*> = mutableState8
    @JvmField val `f$2`: CoroutineScope = coroutineScope
    @JvmField val `f$3`: MutableState<*> = mutableState
    @JvmField val `f$4`: MutableIntState = mutableIntState
    @JvmField val `f$5`: MutableState<*> = mutableState2
    @JvmField val `f$6`: MutableState<*> = mutableState3
    @JvmField val `f$7`: MutableState<*> = mutableState4
    @JvmField val `f$8`: MutableState<*> = mutableState5
    @JvmField val `f$9`: DownloadViewModel = downloadViewModel

    override fun invoke(): Any? {
        // Fields pass f$0 to f$12 by number, not in declaration order. Reordering constructor
        // parameters changes what the callee receives.
        return OTApplyActKt.`$r8$lambda$VYifa0KL4KhGWAKqLUjIHjp8Lv8`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`)
    }
}
