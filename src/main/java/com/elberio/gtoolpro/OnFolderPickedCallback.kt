/*
 * Binds thirteen shared values to onFolderPicked, so the call can be used as a one-argument
 * function that takes a nullable string. Calling invoke forwards the captured values in
 * constructor order, then the incoming string, and returns onFolderPicked's result.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class OnFolderPickedCallback(
    private val safHelper: SAFHelper,
    private val scope: CoroutineScope,
    private val statusText: MutableState<*>,
    private val progress: MutableIntState,
    private val isBusy: MutableState<*>,
    private val selectedUri: MutableState<*>,
    private val fileName: MutableState<*>,
    private val errorMessage: MutableState<*>,
    private val viewModel: DownloadViewModel,
    private val context: Context,
    private val showDialog: MutableState<*>,
    private val logText: MutableState<*>,
    private val isDone: MutableState<*>
) : Function1<String?, Any?> {
    /**
     * A null value is passed through unchecked, so how null is handled is up to onFolderPicked.
     */
    override fun invoke(value: String?): Any? = onFolderPicked(
        this.safHelper,
        this.scope,
        this.statusText,
        this.progress,
        this.isBusy,
        this.selectedUri,
        this.fileName,
        this.errorMessage,
        this.viewModel,
        this.context,
        this.showDialog,
        this.logText,
        this.isDone,
        value,
    )

}
