/*
 * Turns onPermissionResult into a function of one Boolean, ready to receive a grant result. The
 * thirteen captured values are stored as private read-only fields and passed in constructor order,
 * ahead of the granted flag. The return value is whatever onPermissionResult produces.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class OnPermissionResultCallback(
    private val context: Context,
    private val safHelper: SAFHelper,
    private val scope: CoroutineScope,
    private val statusText: MutableState<*>,
    private val progress: MutableIntState,
    private val isBusy: MutableState<*>,
    private val selectedUri: MutableState<*>,
    private val fileName: MutableState<*>,
    private val errorMessage: MutableState<*>,
    private val viewModel: DownloadViewModel,
    private val showDialog: MutableState<*>,
    private val logText: MutableState<*>,
    private val isDone: MutableState<*>
) : Function1<Boolean, Any?> {
    /**
     * granted is a non-null Boolean, so both true and false outcomes reach onPermissionResult.
     */
    override fun invoke(granted: Boolean): Any? = onPermissionResult(
        this.context,
        this.safHelper,
        this.scope,
        this.statusText,
        this.progress,
        this.isBusy,
        this.selectedUri,
        this.fileName,
        this.errorMessage,
        this.viewModel,
        this.showDialog,
        this.logText,
        this.isDone,
        granted,
    )

}
