/*
 * Shows one item from OTApplyData.params with Apply and Restore buttons, each started from an ad
 * callback, then a progress overlay and a result dialog. TitleSection keeps all screen state in
 * remembered Compose states and passes them into its local applyFiles and restoreFiles. Each of
 * these checks storage access, may ask the user for a folder and call itself again, then does the
 * file work on Dispatchers.IO. The string "null" in errorMessage means no error: both runs end by
 * clearing isLoading and setting isSuccess, and the result dialog then shows success or error from
 * errorMessage. Apply also records history and reports to the server, and restore first asks the
 * server to check the zip.
 */
package com.elberio.gtoolpro

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random
import org.json.JSONObject

/**
 * Builds the whole item screen and holds its state. Every flag and message below lives in this
 * composition, so the dialogs at the bottom of the Box react to changes made by the coroutines
 * started here.
 */
@Composable
fun TitleSection(safHelper: SAFHelper) {
    val colorScheme = MaterialTheme.colorScheme
    // Kept as a State, not unwrapped, so applyFiles reads the current userid when the server
    // request is sent rather than the value seen at composition.
    val userInfo = GlobalUserInfo.globalValue.collectAsState()
    // While Shizuku is binding, a full-screen progress dialog is drawn over the screen (see the
    // end of the Box).
    val isShizukuBinding by SettingsManager.isShizukuBinding.collectAsState()
    // Starts as Fit so the placeholder logo keeps its shape. AsyncImage's onSuccess switches it to
    // FillBounds, which stretches the loaded image to fill the 2:3 frame.
    val scaleType = remember { mutableStateOf(ContentScale.Fit) }
    // Passed on to the IO work in both operations.
    val downloadModel: DownloadViewModel = viewModel()

    val context = LocalContext.current
    val activity = context as ComponentActivity
    // Local copy of the count shown in the badge. applyFiles raises it after a finished apply, so
    // the badge changes without re-reading OTApplyData.params.
    val applyCount = remember { mutableStateOf(OTApplyData.params.applyCount) }
    val isLoading = remember { mutableStateOf(false) }
    // Progress number shown in brackets by the loading overlay, except while the status is
    // "Finishing".
    val loadingProgress = remember { mutableIntStateOf(0) }
    val loadingStatus = remember { mutableStateOf("Loading Data") }
    // The literal string "null" is the no-error marker. Both operations reset it to "null" before
    // they start, and any other value makes the result dialog show the error view.
    val errorMessage = remember { mutableStateOf("null") }
    // Holds the text shown by the success dialog.
    val successMessage = remember { mutableStateOf("null") }
    // Longer error text, shown under "View details" in the error dialog when it is not empty.
    val errorDetail = remember { mutableStateOf("") }
    // Despite the name, this only means a run has finished and a result dialog should show. It is
    // set true on errors too.
    val isSuccess = remember { mutableStateOf(false) }
    val showStoragePermissionDialog = remember { mutableStateOf(false) }
    // Starts as a no-op. applyFiles and restoreFiles replace it with a lambda that opens the
    // folder picker and then calls the same operation again. The dialog's Allow button calls it.
    val storagePermissionCallback = remember { mutableStateOf<() -> Unit>({}) }
    // Whether the last run was a restore, so Retry runs the same operation again.
    val isRestoreRun = remember { mutableStateOf(false) }

    val coroutineScope = rememberCoroutineScope()
    // Rebuilt only when the image URL changes, so recomposition does not start a new image load.
    val imageRequest = remember(OTApplyData.params.imageUrl) {
        ImageRequest.Builder(context)
            .data(OTApplyData.params.imageUrl)
            .build()
    }

    // Local function, so it can reach isRestoreRun without a parameter. It calls itself from the
    // folder-picker callback: after a folder is picked, the permission check runs again, and only
    // when access exists does the work coroutine start.
    fun applyFiles(
        safHelper: SAFHelper,
        coroutineScope: CoroutineScope,
        loadingStatus: MutableState<String>,
        loadingProgress: MutableIntState,
        errorMessage: MutableState<String>,
        context: Context,
        isLoading: MutableState<Boolean>,
        downloadModel: DownloadViewModel,
        successMessage: MutableState<String>,
        errorDetail: MutableState<String>,
        applyCount: MutableState<String>,
        userInfo: State<JSONObject>,
        isSuccess: MutableState<Boolean>,
        showStoragePermissionDialog: MutableState<Boolean>,
        storagePermissionCallback: MutableState<() -> Unit>
    ) {
        // Reset before the permission check, so a call made again after picking a folder starts
        // from a clean state. Setting isRestoreRun false makes Retry repeat an apply.
        loadingStatus.value = "Loading Data"
        loadingProgress.intValue = 0
        isRestoreRun.value = false
        errorMessage.value = "null"

        // Asks for a folder only when all three hold: SAF access is missing, no Shizuku service is
        // bound, and the device runs Android 10 (API 29) or later. Below API 29, or with Shizuku
        // bound, the work starts at once.
        if (!safHelper.checkPermissions() && ShizukuObject.shizukuService == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Shows the dialog and stores the follow-up. Nothing runs until the user presses
            // Allow, and Dismiss just hides the dialog, keeping the stored lambda.
            showStoragePermissionDialog.value = true
            storagePermissionCallback.value = {
                safHelper.pickFolder(context) {
                    applyFiles(
                        safHelper = safHelper,
                        coroutineScope = coroutineScope,
                        loadingStatus = loadingStatus,
                        loadingProgress = loadingProgress,
                        errorMessage = errorMessage,
                        context = context,
                        isLoading = isLoading,
                        downloadModel = downloadModel,
                        successMessage = successMessage,
                        errorDetail = errorDetail,
                        applyCount = applyCount,
                        userInfo = userInfo,
                        isSuccess = isSuccess,
                        showStoragePermissionDialog = showStoragePermissionDialog,
                        storagePermissionCallback = storagePermissionCallback
                    )
                }
            }
        } else {
            // The overlay is turned on in the launched coroutine, and only the file work moves to
            // the IO dispatcher. Steps after withContext run on the scope's own dispatcher, where
            // the state writes and the Toast happen.
            coroutineScope.launch {
                isLoading.value = true
                withContext(Dispatchers.IO) {
                    // Expected to report failure by setting errorMessage to something other than
                    // "null", which the check below reads.
                    applyFilesWork(
                        downloadModel = downloadModel,
                        context = context,
                        loadingStatus = loadingStatus,
                        loadingProgress = loadingProgress,
                        successMessage = successMessage,
                        errorMessage = errorMessage,
                        errorDetail = errorDetail
                    )
                }

                // Error occurred
                if (errorMessage.value != "null") {
                    // On error the run stops here: no count increase, no history entry, no server
                    // call. isSuccess is still set so the error dialog appears.
                    isLoading.value = false
                    isSuccess.value = true
                    return@launch
                }

                // 加入下载历史
                applyCount.value = (Integer.parseInt(applyCount.value) + 1).toString()
                // Copied through toString so the null fields below change only the copy and not
                // OTApplyData.params.jsonData. Putting JSONObject.NULL keeps each key present with
                // a JSON null value, instead of removing it.
                val jsonData = JSONObject(OTApplyData.params.jsonData.toString())
                jsonData.put("applycount", JSONObject.NULL)
                jsonData.put("note", JSONObject.NULL)
                jsonData.put("addeddate", JSONObject.NULL)
                jsonData.put("lastupdate", JSONObject.NULL)
                jsonData.put("label", JSONObject.NULL)

                // History entry built for this apply. id is -1 and itemID comes from the copied
                // JSON's id field.
                val tempDownloadJsonData = JSONObject()
                tempDownloadJsonData.put("id", -1)
                tempDownloadJsonData.put("title", OTApplyData.params.title)
                tempDownloadJsonData.put("itemID", jsonData.optString("id"))
                tempDownloadJsonData.put("jsondata", jsonData)
                tempDownloadJsonData.put("addeddate", JSONObject.NULL)
                // Removes older entries with the same title and the same jsondata id, so each item
                // appears once. For example, applying an item already in the list moves it to
                // index 0 instead of adding a second entry.
                AppData.history_list.removeIf { item: JSONObject -> item.optString("title") == OTApplyData.params.title && item.optJSONObject("jsondata")?.optString("id") == jsonData.optString("id") }
                AppData.history_list.add(0, tempDownloadJsonData)

                // The overlay then shows "Finishing... " with no progress number.
                loadingStatus.value = "Finishing"

                // Posts userid, title and the unmodified jsonData, not the copy with nulled
                // fields.
                val userApplyRequest = NetworkRequest()
                val params = mapOf(
                    "userid" to userInfo.value.optString("userid"),
                    "title" to OTApplyData.params.title,
                    "jsonData" to OTApplyData.params.jsonData.toString()
                )
                val response = userApplyRequest.sendPostRequest(AppData.user_apply_php, params)
                // A null response skips the bookkeeping below with no message, and the run still
                // ends as a success.
                response?.let {
                    val responseData = JSONObject(it)
                    val status = responseData.optString("status")
                    val message = responseData.optString("message")
                    // Only a "success" status raises the user's points and applycount in
                    // GlobalUserInfo and shows the server's message. Any other status only prints
                    // the message.
                    if (status == "success") {
                        // 申请成功
                        GlobalUserInfo.incrementKey("points")
                        GlobalUserInfo.incrementKey("applycount")
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    } else println(message)
                }
                // Reached on the success path whatever the server answered. errorMessage is still
                // "null" here, so the success dialog shows.
                isLoading.value = false
                isSuccess.value = true
            }
        }
    }

    // Works like applyFiles, with its own folder-picker re-entry, but without the count, history
    // and server-report steps. Setting isRestoreRun true makes Retry repeat a restore.
    fun restoreFiles(
        safHelper: SAFHelper,
        coroutineScope: CoroutineScope,
        loadingStatus: MutableState<String>,
        loadingProgress: MutableIntState,
        errorMessage: MutableState<String>,
        isLoading: MutableState<Boolean>,
        errorDetail: MutableState<String>,
        isSuccess: MutableState<Boolean>,
        downloadModel: DownloadViewModel,
        context: Context,
        successMessage: MutableState<String>,
        showStoragePermissionDialog: MutableState<Boolean>,
        storagePermissionCallback: MutableState<() -> Unit>
    ) {
        loadingStatus.value = "Loading Data"
        loadingProgress.intValue = 0
        isRestoreRun.value = true
        errorMessage.value = "null"

        // Same three-part storage check as in applyFiles.
        if (!safHelper.checkPermissions() && ShizukuObject.shizukuService == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showStoragePermissionDialog.value = true
            storagePermissionCallback.value = {
                safHelper.pickFolder(context) {
                    restoreFiles(
                        safHelper = safHelper,
                        coroutineScope = coroutineScope,
                        loadingStatus = loadingStatus,
                        loadingProgress = loadingProgress,
                        errorMessage = errorMessage,
                        isLoading = isLoading,
                        errorDetail = errorDetail,
                        isSuccess = isSuccess,
                        downloadModel = downloadModel,
                        context = context,
                        successMessage = successMessage,
                        showStoragePermissionDialog = showStoragePermissionDialog,
                        storagePermissionCallback = storagePermissionCallback
                    )
                }
            }
        } else {
            // The check request is built and sent from this coroutine. Only the file restore below
            // is moved to the IO dispatcher.
            coroutineScope.launch {
                isLoading.value = true
                // No progress number is reported during the check, so the overlay shows
                // "Checking... (0)".
                loadingStatus.value = "Checking"
                val request = NetworkRequest()
                // The zip URL is turned into a server-relative path by replacing the zip server
                // prefix. For example "<zipServer>/ATA_GTool/a/b.zip" becomes "../a/b.zip". A URL
                // without that prefix is sent unchanged.
                val params = mapOf(
                    "operation" to "checkZip",
                    "zip" to OTApplyData.params.zipUrl.replace("${AppData.zipServer}/ATA_GTool/", "../")
                )
                val response = request.sendPostRequest(AppData.list_items_php, params)
                // A missing response ends the run with a network error and detail, and no files
                // are touched.
                if (response == null) {
                    errorMessage.value = "An error occur when checking restore files."
                    errorDetail.value = "Network connection error."
                    isLoading.value = false
                    isSuccess.value = true
                    return@launch
                }
                val responseData = JSONObject(response)
                val status = responseData.optString("status")
                val message = responseData.optString("message")
                // Any status other than "success" ends the run, with the server's message as the
                // detail text.
                if (status != "success") {
                    errorMessage.value = "An error occur when checking restore files."
                    errorDetail.value = message
                    isLoading.value = false
                    isSuccess.value = true
                    return@launch
                }
                // The "data" field holds JSON as a string, so it is parsed a second time here
                // before being passed to restoreFiles.
                val data = JSONObject(responseData.optString("data"))
                // Calls the restoreFiles that takes viewModel and returnData, picked by its named
                // parameters, not this local function.
                withContext(Dispatchers.IO) {
                    restoreFiles(
                        viewModel = downloadModel,
                        returnData = data,
                        context = context,
                        loadingStatus = loadingStatus,
                        progress = loadingProgress,
                        successMessage = successMessage,
                        errorMessage = errorMessage,
                        errorDetail = errorDetail
                    )
                }
                // This runs whether or not restoreFiles set an error. The result dialog
                // decides between success and error from errorMessage.
                isLoading.value = false
                isSuccess.value = true
            }
        }
    }

    // The column holds the visible screen. The dialogs declared after it are drawn over it when
    // their flags are set.
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)) {
            // The title takes weight 1f with one line and an ellipsis, so a long name is cut off
            // and the count badge keeps its full width.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // 标题
                Text(
                    text = OTApplyData.params.name,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.ExtraBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // White rounded badge showing a heart and the formatted apply count.
                Box(
                    modifier = Modifier
                        .background(Color.White, RoundedCornerShape(12.dp))
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Favorite,
                            contentDescription = "Likes",
                            modifier = Modifier.size(19.dp), // 图标大小
                            tint = colorScheme.primary // 图标颜色
                        )
                        Spacer(modifier = Modifier.width(4.dp)) // 图标和文字之间的间距
                        Text(
                            text = formatApplyCount(applyCount.value),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = colorScheme.primary,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // 舞台名
            Text(
                text = OTApplyData.params.role,
                color = Color.White,
                fontSize = 21.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Left,
            )

            // Fixed 100dp gap placing the image below the title block, over the diagonal
            // background.
            Spacer(modifier = Modifier.height(100.dp))
            // The white background around the image's 3dp padding shows as a white frame.
            Box(
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .align(Alignment.CenterHorizontally),
                contentAlignment = Alignment.TopStart
            ) {
                // 200dp tall with a 2:3 width-to-height ratio, so about 133dp wide. The
                // placeholder shows until loading succeeds.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    placeholder = painterResource(R.drawable.ata_logo),
                    contentScale = scaleType.value,
                    onSuccess = {scaleType.value = ContentScale.FillBounds},
                    modifier = Modifier
                        .padding(3.dp)
                        .height(200.dp)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(8.dp))
                )
            }

            // Two buttons with equal weight share the row, 16dp apart.
            Spacer(modifier = Modifier.height(70.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            )
            {
                // Draws a number from 0 to 4. Only 3 (one time in five) shows a rewarded ad. The
                // other four values show an interstitial ad. With the interstitial, both callbacks
                // start restoreFiles, and the second one ignores its argument.
                OutlinedButton(
                    onClick = {
                        val roll = Random.nextInt(0, 5)
                        if (roll != 3)
                        { AdMobManager.adViewModel.showInterstitialAd(
                            context as Activity,
                            {
                                restoreFiles(
                                    safHelper = safHelper,
                                    coroutineScope = coroutineScope,
                                    loadingStatus = loadingStatus,
                                    loadingProgress = loadingProgress,
                                    errorMessage = errorMessage,
                                    isLoading = isLoading,
                                    errorDetail = errorDetail,
                                    isSuccess = isSuccess,
                                    downloadModel = downloadModel,
                                    context = context,
                                    successMessage = successMessage,
                                    showStoragePermissionDialog = showStoragePermissionDialog,
                                    storagePermissionCallback = storagePermissionCallback
                                )
                            }, { _ ->
                                restoreFiles(
                                    safHelper = safHelper,
                                    coroutineScope = coroutineScope,
                                    loadingStatus = loadingStatus,
                                    loadingProgress = loadingProgress,
                                    errorMessage = errorMessage,
                                    isLoading = isLoading,
                                    errorDetail = errorDetail,
                                    isSuccess = isSuccess,
                                    downloadModel = downloadModel,
                                    context = context,
                                    successMessage = successMessage,
                                    showStoragePermissionDialog = showStoragePermissionDialog,
                                    storagePermissionCallback = storagePermissionCallback
                                )
                            }
                        )
                        }
                        else
                        { AdMobManager.adViewModel.showRewardedAd(
                            context as Activity,
                            { success ->
                                if (success)
                                {
                                    // Starts the restore only when the rewarded callback gets
                                    // true. False only shows a Toast. The second callback also
                                    // starts the restore and ignores its argument.
                                    restoreFiles(
                                        safHelper = safHelper,
                                        coroutineScope = coroutineScope,
                                        loadingStatus = loadingStatus,
                                        loadingProgress = loadingProgress,
                                        errorMessage = errorMessage,
                                        isLoading = isLoading,
                                        errorDetail = errorDetail,
                                        isSuccess = isSuccess,
                                        downloadModel = downloadModel,
                                        context = context,
                                        successMessage = successMessage,
                                        showStoragePermissionDialog = showStoragePermissionDialog,
                                        storagePermissionCallback = storagePermissionCallback
                                    )
                                }
                                else
                                    Toast.makeText(context, "Watch the full ad to restore.", Toast.LENGTH_SHORT).show()
                            }, { _ ->
                                restoreFiles(
                                    safHelper = safHelper,
                                    coroutineScope = coroutineScope,
                                    loadingStatus = loadingStatus,
                                    loadingProgress = loadingProgress,
                                    errorMessage = errorMessage,
                                    isLoading = isLoading,
                                    errorDetail = errorDetail,
                                    isSuccess = isSuccess,
                                    downloadModel = downloadModel,
                                    context = context,
                                    successMessage = successMessage,
                                    showStoragePermissionDialog = showStoragePermissionDialog,
                                    storagePermissionCallback = storagePermissionCallback
                                )
                            }
                        ) }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors =
                        ButtonDefaults.outlinedButtonColors(
                            containerColor = Color.White,
                            contentColor = MaterialTheme.colorScheme.primary
                        )
                ) { ButtonTextContent("Restore") }
                // Gap between the Restore and Apply buttons.
                Spacer(modifier = Modifier.width(16.dp))
                // Same ad choice as Restore: 3 out of 0 to 4 gives a rewarded ad, and anything
                // else an interstitial. Every path that goes ahead calls applyFiles with the same
                // states.
                ElevatedButton(
                    onClick = {
                        val roll = Random.nextInt(0, 5)
                        if (roll != 3)
                        { AdMobManager.adViewModel.showInterstitialAd(
                            context as Activity,
                            {
                                applyFiles(
                                    safHelper = safHelper,
                                    coroutineScope = coroutineScope,
                                    loadingStatus = loadingStatus,
                                    loadingProgress = loadingProgress,
                                    errorMessage = errorMessage,
                                    context = context,
                                    isLoading = isLoading,
                                    downloadModel = downloadModel,
                                    successMessage = successMessage,
                                    errorDetail = errorDetail,
                                    applyCount = applyCount,
                                    userInfo = userInfo,
                                    isSuccess = isSuccess,
                                    showStoragePermissionDialog = showStoragePermissionDialog,
                                    storagePermissionCallback = storagePermissionCallback
                                )
                            }, { _ ->
                                applyFiles(
                                    safHelper = safHelper,
                                    coroutineScope = coroutineScope,
                                    loadingStatus = loadingStatus,
                                    loadingProgress = loadingProgress,
                                    errorMessage = errorMessage,
                                    context = context,
                                    isLoading = isLoading,
                                    downloadModel = downloadModel,
                                    successMessage = successMessage,
                                    errorDetail = errorDetail,
                                    applyCount = applyCount,
                                    userInfo = userInfo,
                                    isSuccess = isSuccess,
                                    showStoragePermissionDialog = showStoragePermissionDialog,
                                    storagePermissionCallback = storagePermissionCallback
                                )
                            }
                        )
                        }
                        else
                        { AdMobManager.adViewModel.showRewardedAd(
                            context as Activity,
                            { success ->
                                if (success)
                                {
                                    // Apply runs only when the rewarded callback gets true.
                                    // Otherwise the user sees "Watch the full ad to apply." and
                                    // nothing starts.
                                    applyFiles(
                                        safHelper = safHelper,
                                        coroutineScope = coroutineScope,
                                        loadingStatus = loadingStatus,
                                        loadingProgress = loadingProgress,
                                        errorMessage = errorMessage,
                                        context = context,
                                        isLoading = isLoading,
                                        downloadModel = downloadModel,
                                        successMessage = successMessage,
                                        errorDetail = errorDetail,
                                        applyCount = applyCount,
                                        userInfo = userInfo,
                                        isSuccess = isSuccess,
                                        showStoragePermissionDialog = showStoragePermissionDialog,
                                        storagePermissionCallback = storagePermissionCallback
                                    )
                                }
                                else
                                    Toast.makeText(context, "Watch the full ad to apply.", Toast.LENGTH_SHORT).show()
                            }, { _ ->
                                applyFiles(
                                    safHelper = safHelper,
                                    coroutineScope = coroutineScope,
                                    loadingStatus = loadingStatus,
                                    loadingProgress = loadingProgress,
                                    errorMessage = errorMessage,
                                    context = context,
                                    isLoading = isLoading,
                                    downloadModel = downloadModel,
                                    successMessage = successMessage,
                                    errorDetail = errorDetail,
                                    applyCount = applyCount,
                                    userInfo = userInfo,
                                    isSuccess = isSuccess,
                                    showStoragePermissionDialog = showStoragePermissionDialog,
                                    storagePermissionCallback = storagePermissionCallback
                                )
                            }
                        ) }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorScheme.primary,
                        contentColor = colorScheme.onPrimary
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 8.dp,
                        pressedElevation = 4.dp
                    )
                ) { ButtonTextContent("Apply") }
            }
            // Last item in the column, below the buttons.
            NativeAdViewCompose()
        }

        // Allow hides the dialog and runs the stored follow-up, which opens the folder picker.
        // Dismiss only hides it.
        if (showStoragePermissionDialog.value) {
            StoragePermissionDialog(
                onDismiss = { showStoragePermissionDialog.value = false },
                onAllow = {
                    showStoragePermissionDialog.value = false
                    storagePermissionCallback.value()
                }
            )
        }

        // The label is the status plus the progress in brackets, except during "Finishing". For
        // example, status "Loading Data" with progress 40 gives "Loading Data... (40)", and
        // "Finishing" gives "Finishing... ".
        if (isLoading.value) FullScreenProgressDialog("${loadingStatus.value}... ${if (loadingStatus.value != "Finishing") "(${loadingProgress.intValue})" else ""}")

        // Checked on its own, so it can show together with the loading overlay.
        if (isShizukuBinding) FullScreenProgressDialog("Please wait, binding Shizuku service...")

        // A finished run shows exactly one dialog, success or error, chosen by the "null" marker
        // in errorMessage.
        if (isSuccess.value) {
            if (errorMessage.value == "null") {
                // Both the button and onBackClick just close the dialog by clearing isSuccess.
                SuccessMessage(
                    message = successMessage.value,
                    onContinue = {
                        isSuccess.value = false
                    },
                    onBackClick = {
                        isSuccess.value = false
                    }
                )
            } else {
                // Retry closes the dialog, then starts the same operation again from isRestoreRun.
                // The permission check runs again, but no ad is shown this time.
                ErrorMessage(
                    message = errorMessage.value,
                    retryDetail = errorDetail.value,
                    onRetry = {
                        isSuccess.value = false
                        if (isRestoreRun.value) restoreFiles(
                            safHelper = safHelper,
                            coroutineScope = coroutineScope,
                            loadingStatus = loadingStatus,
                            loadingProgress = loadingProgress,
                            errorMessage = errorMessage,
                            isLoading = isLoading,
                            errorDetail = errorDetail,
                            isSuccess = isSuccess,
                            downloadModel = downloadModel,
                            context = context,
                            successMessage = successMessage,
                            showStoragePermissionDialog = showStoragePermissionDialog,
                            storagePermissionCallback = storagePermissionCallback
                        ) else applyFiles(
                            safHelper = safHelper,
                            coroutineScope = coroutineScope,
                            loadingStatus = loadingStatus,
                            loadingProgress = loadingProgress,
                            errorMessage = errorMessage,
                            context = context,
                            isLoading = isLoading,
                            downloadModel = downloadModel,
                            successMessage = successMessage,
                            errorDetail = errorDetail,
                            applyCount = applyCount,
                            userInfo = userInfo,
                            isSuccess = isSuccess,
                            showStoragePermissionDialog = showStoragePermissionDialog,
                            storagePermissionCallback = storagePermissionCallback
                        )
                    },
                    onBackClick = {isSuccess.value = false}
                )
            }
        }
    }
}

/**
 * Hosts the permission prompt in a Compose Dialog. Tapping outside or pressing back calls
 * onDismiss, the same as the content's dismiss action.
 */
@Composable
fun StoragePermissionDialog(
    onAllow: () -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp
        ) {
            StoragePermissionDialogContent(
                onDismiss = onDismiss,
                onAllow = onAllow
            )
        }
    }
}

/**
 * Fills the top of the screen in the primary color, with a sloped lower edge.
 */
@Composable
fun DiagonalBackground() {
    val colorScheme: ColorScheme = MaterialTheme.colorScheme
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val path = Path().apply {
                // The edge runs from half the height on the left to a fifth of the height on the
                // right. For a 1000px-tall canvas, that is y=500 at the left and y=200 at the
                // right, and the area above is filled.
                moveTo(0f, size.height * 0.50f)   // 左边更底部
                lineTo(size.width, size.height * 0.20f) // 右边更顶部
                lineTo(size.width, 0f)
                lineTo(0f, 0f)
                close()
            }
            drawPath(path, colorScheme.primary)
        }
    }
}

/**
 * Shared dialog behind SuccessMessage and ErrorMessage: icon, title, message, an optional "View
 * details" section, and one text button.
 */
@Composable
fun MessageBox(
    title: String,
    message: String,
    buttonText: String,
    icon: ImageVector,
    iconColor: Color,
    buttonColor: Color,
    cancelable: Boolean = true,
    onButtonClick: () -> Unit,
    onBackClick: () -> Unit,
    errorDetail: String? = null
) {
    // Local to each dialog instance, so details start collapsed every time the dialog enters the
    // composition.
    var showErrorDetail by remember { mutableStateOf(false) }
    // With positional arguments, cancelable controls dismissal by back press, which calls
    // onBackClick. The second argument, false, means tapping outside never closes the dialog.
    Dialog(
        onDismissRequest = { onBackClick() },
        properties = DialogProperties(cancelable, false) // 可自定义，例如允许点击外部关闭
    ) {
        Card(
            modifier = Modifier
                .padding(16.dp)
                .width(270.dp),
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            val colorScheme = MaterialTheme.colorScheme
            Column(
                modifier = Modifier.padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // 顶部状态图标
                Icon(
                    imageVector = icon,
                    contentDescription = "Status Icon",
                    tint = iconColor,
                    modifier = Modifier.size(48.dp)
                )

                // Padding on a Spacer adds to both sides, so this gap is 32dp tall. The 8dp one
                // below gives 16dp.
                Spacer(modifier = Modifier.padding(16.dp))

                // 标题
                Text(
                    text = title,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = colorScheme.onBackground
                )

                Spacer(modifier = Modifier.padding(8.dp))

                // 消息内容
                Text(
                    text = message,
                    fontSize = 13.sp,
                    color = colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.padding(16.dp))

                // Details button (if errorDetail provided)
                if (!errorDetail.isNullOrEmpty()) {
                    // The details row shows only when errorDetail is neither null nor empty.
                    // Tapping anywhere on the row toggles the section below it.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(colorScheme.background.copy(alpha = 0.1F))
                            .clickable { showErrorDetail = !showErrorDetail }
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                            .animateContentSize(
                                animationSpec = tween(
                                    durationMillis = 200,
                                    easing = FastOutSlowInEasing
                                )
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            imageVector = Icons.Default.Info,
                            contentDescription = "Show logs",
                            colorFilter = ColorFilter.tint(colorScheme.onSurface),
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "View details",
                            fontSize = 13.sp,
                            color = colorScheme.onSurface,
                            fontWeight = FontWeight.Bold
                        )
                        // The weighted spacer pushes the arrow to the right edge of the row.
                        Spacer(modifier = Modifier.weight(1f))
                        Image(
                            imageVector = if (showErrorDetail) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                            contentDescription = if (showErrorDetail) "Collapse" else "Expand",
                            colorFilter = ColorFilter.tint(colorScheme.onSurface),
                            modifier = Modifier.size(18.dp)
                        )
                    }
                    // Expanded content
                    if (showErrorDetail) {
                        // Top padding of 8dp here gives an 8dp gap, not 16dp, because only one
                        // side is padded.
                        Spacer(Modifier.padding(top = 8.dp))
                        Text(
                            text = errorDetail,
                            fontSize = 12.sp,
                            color = colorScheme.onSurfaceVariant,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    Spacer(Modifier.padding(8.dp))
                }

                // 操作按钮
                TextButton(onClick = { onButtonClick() }) {
                    Text(
                        text = buttonText,
                        color = buttonColor
                    )
                }
            }
        }
    }
}

/**
 * Success style of MessageBox. With cancelable false, back press does not close it, so the Okay
 * button is the only way out.
 */
@Composable
fun SuccessMessage(
    title: String = "Success",
    message: String = "Your operation was successful!",
    onContinue: () -> Unit,
    onBackClick: () -> Unit
) {
    MessageBox(
        title = title,
        message = message,
        buttonText = "Okay",
        icon = Icons.Default.CheckCircle,
        iconColor = MaterialTheme.colorScheme.primary,
        buttonColor = MaterialTheme.colorScheme.primary,
        cancelable = false,
        onButtonClick = onContinue,
        onBackClick = onBackClick
    )
}

/**
 * Error style of MessageBox, with a Retry button. It uses the default cancelable, so back press
 * closes it through onBackClick. retryDetail fills the collapsible details section.
 */
@Composable
fun ErrorMessage(
    title: String = "Error",
    message: String = "Something went wrong. Please try again.",
    retryDetail: String?,
    onRetry: () -> Unit,
    onBackClick: () -> Unit
) {
    MessageBox(
        title = title,
        message = message,
        buttonText = "Retry",
        icon = Icons.Default.Cancel,
        iconColor = Color(0xFFF44336),
        buttonColor = Color(0xFFD32F2F),
        onButtonClick = onRetry,
        onBackClick = onBackClick,
        errorDetail = retryDetail
    )
}

/**
 * The OT apply screen for OTApplyData.params: the item's title, count and image over the diagonal
 * background, with Restore and Apply.
 */
class OTApplyAct : ComponentActivity() {
    // Made with the activity, before it starts, because it registers the folder picker.
    private val safHelper = SAFHelper(this)

    /**
     * ThemeManager is set up with the application context before setContent builds the UI inside
     * AppTheme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.initialize(applicationContext)
        setContent {
            AppTheme {
                // Full-screen box in the theme background color. DiagonalBackground is drawn
                // first, so TitleSection appears on top of it.
                Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
                    DiagonalBackground()
                    TitleSection(safHelper)
                }
            }
        }
    }
}
