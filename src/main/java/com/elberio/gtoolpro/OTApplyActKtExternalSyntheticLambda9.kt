package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Holds fifteen captured values with the Context first and a read-only State at f$11. It is
 * invoked with no argument.
 */
class `OTApplyActKt$$ExternalSyntheticLambda9`(context: Context, sAFHelper: SAFHelper, coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>, mutableState3: MutableState<*>, downloadViewModel: DownloadViewModel, mutableState4: MutableState<*>, mutableState5: MutableState<*>, mutableState6: MutableState<*>, state: State<*>, mutableState7: MutableState<*>, mutableState8: MutableState<*>, mutableState9: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: Context = context
    @JvmField val `f$1`: SAFHelper = sAFHelper
    @JvmField val `f$10`: MutableState<*> = mutableState6
    @JvmField val `f$11`: State<*> = state
    @JvmField val `f$12`: MutableState<*> = mutableState7
    @JvmField val `f$13`: MutableState<*> = mutableState8
    @JvmField val `f$14`: MutableState<*> = mutableState9
    @JvmField val `f$2`: CoroutineScope = coroutineScope
    @JvmField val `f$3`: MutableState<*> = mutableState
    @JvmField val `f$4`: MutableIntState = mutableIntState
    @JvmField val `f$5`: MutableState<*> = mutableState2
    @JvmField val `f$6`: MutableState<*> = mutableState3
    @JvmField val `f$7`: DownloadViewModel = downloadViewModel
    @JvmField val `f$8`: MutableState<*> = mutableState4
    @JvmField val `f$9`: MutableState<*> = mutableState5

    override fun invoke(): Any? {
        // Fields pass by number, f$0 to f$14, so f$10 comes after f$9. The callee relies on
        // exactly this order.
        return OTApplyActKt.`$r8$lambda$3BCr7kR_DZHJvMGGCGkCaBUhr54`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`)
    }
}
