package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Holds fifteen captured values, including a read-only State at f$11, and takes one argument. The
 * values reach the callee unchanged, in index order.
 */
class `OTApplyActKt$$ExternalSyntheticLambda22`(sAFHelper: SAFHelper, coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>, context: Context, mutableState3: MutableState<*>, downloadViewModel: DownloadViewModel, mutableState4: MutableState<*>, mutableState5: MutableState<*>, mutableState6: MutableState<*>, state: State<*>, mutableState7: MutableState<*>, mutableState8: MutableState<*>, mutableState9: MutableState<*>) : Function1<Any?, Any?> {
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

    override fun invoke(obj: Any?): Any? {
        // The String argument comes after f$14. Null or any other type throws at the cast before
        // the callee is reached.
        return OTApplyActKt.`$r8$lambda$wuiDtQqgsrET74s23H5ORPQKSS0`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, obj as String)
    }
}
