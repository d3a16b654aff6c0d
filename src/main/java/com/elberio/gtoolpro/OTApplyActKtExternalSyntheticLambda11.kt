package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Holds fifteen captured values and passes them, in index order, to one function in OTApplyActKt
 * each time it is invoked. It takes no argument and returns whatever that function returns.
 */
class `OTApplyActKt$$ExternalSyntheticLambda11`(sAFHelper: SAFHelper, coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>, context: Context, mutableState3: MutableState<*>, downloadViewModel: DownloadViewModel, mutableState4: MutableState<*>, mutableState5: MutableState<*>, mutableState6: MutableState<*>, state: State<*>, mutableState7: MutableState<*>, mutableState8: MutableState<*>, mutableState9: MutableState<*>) : Function0<Any?> {
    @JvmField val `f$0`: SAFHelper = sAFHelper
    @JvmField val `f$1`: CoroutineScope = coroutineScope
    @JvmField val `f$10`: MutableState<*> = mutableState6
    @JvmField val `f$11`: State<*> = state
    @JvmField val `f$12`: MutableState<*> = mutableState7
    @JvmField val `f$13`: MutableState<*> = mutableState8
    @JvmField val `f$14`: MutableState<*> = mutableState9
    @JvmField val `f$2`: MutableState<*> = mutableState
    @JvmField val `f$3`: MutableIntState = mutableIntState
    @JvmField val `f$4`: MutableState<*> = mutableState2
    @JvmField val `f$5`: Context = context
    @JvmField val `f$6`: MutableState<*> = mutableState3
    @JvmField val `f$7`: DownloadViewModel = downloadViewModel
    @JvmField val `f$8`: MutableState<*> = mutableState4
    @JvmField val `f$9`: MutableState<*> = mutableState5

    override fun invoke(): Any? {
        // Fields go in by number, f$0 to f$14, so f$10 comes after f$9 even though it is declared
        // earlier. The callee's parameter order depends on this.
        return OTApplyActKt.`$r8$lambda$hg00_j8q0a5YyEScAvoCv9dIdoQ`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`)
    }
}
