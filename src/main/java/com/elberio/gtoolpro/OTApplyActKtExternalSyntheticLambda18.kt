package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the same thirteen values, in the same order, as the no-argument class with SAFHelper
 * first. It adds one argument that is passed last to the callee.
 */
class `OTApplyActKt$$ExternalSyntheticLambda18`(sAFHelper: SAFHelper, coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, mutableState5: MutableState<*>, downloadViewModel: DownloadViewModel, context: Context, mutableState6: MutableState<*>, mutableState7: MutableState<*>, mutableState8: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField val `f$0`: SAFHelper = sAFHelper
    @JvmField val `f$1`: CoroutineScope = coroutineScope
    @JvmField val `f$10`: MutableState<*> = mutableState6
    @JvmField val `f$11`: MutableState<*> = mutableState7
    @JvmField val `f$12`: MutableState<*> = mutableState8
    @JvmField val `f$2`: MutableState<*> = mutableState
    @JvmField val `f$3`: MutableIntState = mutableIntState
    @JvmField val `f$4`: MutableState<*> = mutableState2
    @JvmField val `f$5`: MutableState<*> = mutableState3
    @JvmField val `f$6`: MutableState<*> = mutableState4
    @JvmField val `f$7`: MutableState<*> = mutableState5
    @JvmField val `f$8`: DownloadViewModel = downloadViewModel
    @JvmField val `f$9`: Context = context

    override fun invoke(obj: Any?): Any? {
        // The argument must be a non-null String. Any other type, or null, throws at the cast
        // before the callee runs.
        return OTApplyActKt.`$r8$lambda$LZjNXz4a3dVWMdfg0rYaLQ4WHbg`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, obj as String)
    }
}
