/*
 * Downloads the zip for the entry currently held in S2SApplyData.selectedS2S, then extracts and
 * copies its contents, reporting progress and the outcome through Compose state holders. Progress
 * is split into two halves: download percent p becomes p/2, extraction percent p becomes p/2 + 50,
 * and success pins it at 100. The extraction path is chosen by platform: direct file access below
 * Android 10 (Q), Shizuku from Q onward when its service is non-null, otherwise the Storage Access
 * Framework. Every failure sets both a short message and a detail string taken from the failing
 * step's callback.
 */
package com.elberio.gtoolpro

import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File

fun applyS2SFiles(
    model: DownloadViewModel,
    context: Context,
    loadingStatus: MutableState<String>,
    progress: MutableIntState,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    errorDetail: MutableState<String>
) {
    setLoadingStatus(loadingStatus, "Downloading Data")
    // The target path is fixed at filesDir/temp.zip, so the extraction branches below rebuild the
    // same File rather than taking it from the download callback.
    model.downloadFile(
        S2SApplyData.selectedS2S.zipurl,
        File(context.filesDir, "temp.zip"),
        { percent -> setProgress(progress, percent / 2) } // Halved for download part
    ) { downloadSuccess, downloadResponse ->
        println("Downloaded: $downloadSuccess")
        if (downloadSuccess) {
            setLoadingStatus(loadingStatus, "Extracting Data")
            val downloadedZipFile = File(context.filesDir, "temp.zip")
            // All three branches use the same progress mapping and result handling, so a change to
            // messages or progress must be made in each one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Integer division maps extraction progress onto 50–100, for example 37 gives 18 +
                // 50 = 68, continuing from where the halved download progress stopped.
                model.extractAndCopyFilesUsingFiles(downloadedZipFile, { percent ->
                    setProgress(
                        progress,
                        (percent / 2) + 50
                    )
                }) { extractSuccess, extractMessage ->
                    println("Extracted: $extractSuccess")
                    if (extractSuccess) {
                        // This is set explicitly, so the bar ends at 100 whatever the last
                        // extraction percent reported was.
                        setProgress(progress, 100)
                        // The hero and skin names are read from selectedS2S when the callback
                        // runs, so the message reflects whatever is selected at completion.
                        setSuccessMessage(
                            successMessage,
                            S2SApplyData.selectedS2S.heroname + " (" +
                                    S2SApplyData.selectedS2S.fromskintype + " to " +
                                    S2SApplyData.selectedS2S.toskintype + ") skin updated successfully!"
                        )
                    } else {
                        setErrorMessage(errorMessage, "Failed to extract the files.")
                        setErrorDetail(errorDetail, extractMessage)
                    }
                }
            } else if (ShizukuObject.shizukuService != null) {
                // The Shizuku branch is tried only when ShizukuObject.shizukuService is non-null;
                // otherwise the code falls through to the SAF branch.
                model.extractAndCopyFilesUsingShizuku(
                    context,
                    downloadedZipFile,
                    { percent ->
                        setProgress(
                            progress,
                            (percent / 2) + 50
                        )
                    }) { extractSuccess, extractMessage ->
                    println("Extracted: $extractSuccess")
                    if (extractSuccess) {
                        setProgress(progress, 100)
                        setSuccessMessage(
                            successMessage,
                            S2SApplyData.selectedS2S.heroname + " (" +
                                    S2SApplyData.selectedS2S.fromskintype + " to " +
                                    S2SApplyData.selectedS2S.toskintype + ") skin updated successfully!"
                        )
                    } else {
                        setErrorMessage(errorMessage, "Failed to extract the files.")
                        setErrorDetail(errorDetail, extractMessage)
                    }
                }
            } else {
                model.extractAndCopyFilesUsingSAF(
                    context,
                    downloadedZipFile,
                    { percent ->
                        setProgress(
                            progress,
                            (percent / 2) + 50
                        )
                    }) { extractSuccess, extractMessage ->
                    println("Extracted: $extractSuccess")
                    if (extractSuccess) {
                        setProgress(progress, 100)
                        setSuccessMessage(
                            successMessage,
                            S2SApplyData.selectedS2S.heroname + " (" +
                                    S2SApplyData.selectedS2S.fromskintype + " to " +
                                    S2SApplyData.selectedS2S.toskintype + ") skin updated successfully!"
                        )
                    } else {
                        setErrorMessage(errorMessage, "Failed to extract the files.")
                        setErrorDetail(errorDetail, extractMessage)
                    }
                }
            }
        } else {
            // A failed download skips extraction entirely, and the detail shown is the
            // downloader's response text.
            setErrorMessage(errorMessage, "Failed to download the files.")
            setErrorDetail(errorDetail, downloadResponse)
        }
    }
}
