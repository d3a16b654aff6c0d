/*
 * Restores backed-up files through one of three view-model routines, chosen by Android version and
 * whether a Shizuku service is bound, and reports to the UI only through the Compose state holders
 * passed in. Each route streams progress into the progress holder and ends in one onComplete
 * callback, which either fills the success message or the error message and detail. The success
 * text reads the shared OTApplyData.params at completion time.
 */
package com.elberio.gtoolpro

import android.content.Context
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Returns nothing; callers learn the outcome by observing successMessage or errorMessage and
 * errorDetail, never both from one completion.
 */
suspend fun restoreFiles(
    viewModel: DownloadViewModel,
    returnData: JSONObject,
    context: Context,
    loadingStatus: MutableState<String>,        // Status text for loading overlay
    progress: MutableIntState,                    // Progress bar value
    successMessage: MutableState<String>,      // Message shown on success
    errorMessage: MutableState<String>,        // General error message on failure
    errorDetail: MutableState<String>          // Detail message reported on failure
) {
    // === Begin restore process and notify UI ===
    loadingStatus.value = "Restoring Data"

    // Branch order decides the route: the SDK check comes first, so Shizuku is used only on
    // Android 10 and later. For example, SDK 28 takes the file route even with Shizuku bound,
    // while SDK 33 with no Shizuku service falls to SAF.
    when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
            // Restore using direct file access (pre Android 10)
            viewModel.restoreUsingFile(
                returnData = returnData,
                onProgress = { currentProgress ->
                    progress.intValue = currentProgress
                },
                onComplete = { isSuccess, detailMessage ->
                    println("Restored: $isSuccess")

                    if (isSuccess) {
                        // Forced to 100 so the bar ends full even if the last progress report was
                        // lower.
                        progress.intValue = 100
                        successMessage.value =
                            "${OTApplyData.params.name} ${OTApplyData.params.title} restored successfully!"
                    } else {
                        // The fixed headline goes here and the routine-specific reason goes to
                        // errorDetail.
                        errorMessage.value = "Failed to restore files."
                        errorDetail.value = detailMessage
                    }
                }
            )
        }

        // This route needs context to be a ComponentActivity, because the cast below throws
        // otherwise.
        ShizukuObject.shizukuService != null -> {
            // Restore using Shizuku (privileged file access)
            viewModel.restoreUsingShizuku(
                returnData = returnData,
                context = context as ComponentActivity,
                onProgress = { currentProgress ->
                    progress.intValue = currentProgress
                },
                onComplete = { isSuccess, detailMessage ->
                    println("Restored: $isSuccess")

                    if (isSuccess) {
                        progress.intValue = 100
                        successMessage.value =
                            "${OTApplyData.params.name} ${OTApplyData.params.title} restored successfully!"
                    } else {
                        errorMessage.value = "Failed to restore files."
                        errorDetail.value = detailMessage
                    }
                }
            )
        }

        else -> {
            // Fallback to restoring using SAF (Storage Access Framework)
            viewModel.restoreUsingSAF(
                context = context,
                backupInfo = returnData,
                onProgress = { currentProgress ->
                    progress.intValue = currentProgress
                },
                onComplete = { isSuccess, detailMessage ->
                    println("Restores: $isSuccess")

                    if (isSuccess) {
                        // The SAF route handles its outcome the same way as the two routes above.
                        progress.intValue = 100
                        successMessage.value =
                            "${OTApplyData.params.name} ${OTApplyData.params.title} restored successfully!"
                    } else {
                        errorMessage.value = "Failed to restore files."
                        errorDetail.value = detailMessage
                    }
                }
            )
        }
    }
}
