package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Holds fifteen captured values for a call with no argument. Unlike the sibling classes, f$0 here
 * is a MutableState and the SAFHelper moves to f$1.
 */
class `OTApplyActKt$$ExternalSyntheticLambda15`(mutableState: MutableState<*>, sAFHelper: SAFHelper, coroutineScope: CoroutineScope, mutableState2: MutableState<*>, mutableIntState: MutableIntState, mutableState3: MutableState<*>, context: Context, mutableState4: MutableState<*>, downloadViewModel: DownloadViewModel, mutableState5: MutableState<*>, mutableState6: MutableState<*>, mutableState7: MutableState<*>, state: State<*>, mutableState8: MutableState<*>, mutableState9: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: MutableState<*> = mutableState
    @JvmField val `f$1`: SAFHelper = sAFHelper
    @JvmField val `f$10`: MutableState<*> = mutableState6
    @JvmField val `f$11`: MutableState<*> = mutableState7
    @JvmField val `f$12`: State<*> = state
    @JvmField val `f$13`: MutableState<*> = mutableState8
    @JvmField val `f$14`: MutableState<*> = mutableState9
    @JvmField val `f$2`: CoroutineScope = coroutineScope
    @JvmField val `f$3`: MutableState<*> = mutableState2
    @JvmField val `f$4`: MutableIntState = mutableIntState
    @JvmField val `f$5`: MutableState<*> = mutableState3
    @JvmField val `f$6`: Context = context
    @JvmField val `f$7`: MutableState<*> = mutableState4
    @JvmField val `f$8`: DownloadViewModel = downloadViewModel
    @JvmField val `f$9`: MutableState<*> = mutableState5

    override fun invoke(): Any? {
        // Fields pass by number, f$0 to f$14, not in declaration order. The callee's parameters
        // must keep this order: state, helper, scope, and so on.
        return OTApplyActKt.`$r8$lambda$JRMNPos1l0J33rvs1rqrZU1Yqwk`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`)
    }
}
