/*
 * Captures thirteen values so that requestStorageAccess can be triggered as a no-argument
 * function. invoke passes the context first, then the helper, the scope and the state holders in
 * constructor order, and returns whatever requestStorageAccess returns.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class RequestStorageAccessCallback(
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
) : Function0<Any?> {
    /**
     * Any change made to the contents of these state holders during the call is visible to
     * everything else that holds the same objects.
     */
    override fun invoke(): Any? = requestStorageAccess(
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
    )

}
