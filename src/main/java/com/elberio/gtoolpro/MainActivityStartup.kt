/*
 * Runs the app's startup sequence from MainActivity and hands off to Home once everything is
 * loaded. It first picks whichever of three package names is installed and clears Coil's image
 * caches if a flag file exists. Next it downloads a server-choice JSON, picks the hosts and builds
 * the endpoint URLs from them. It then runs a fixed chain of POST requests, each storing its
 * result in AppData or GlobalUserInfo. Any failure opens UserActivity or NetworkError, finishes
 * this activity and stops the chain. Order matters: hosts must be set before any POST, listOther
 * must come before listHome, and the welcome step suspends until the UI hides the message box.
 */
package com.elberio.gtoolpro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import coil.Coil
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Startup flow of MainActivity. This suspend function performs the
 * long-running network calls and navigates to the appropriate activity.
 */
suspend fun MainActivity.mainActivityStartup(
    context: Context,
    loading: MutableState<Boolean>,
    showMessageBox: MutableState<Boolean>,
    wMessageData: MutableState<JSONObject?>
) {
  // Determine ML package
  AppData.ml_package = if (isPackageInstalled(context, "com.mobile.legends")) "com.mobile.legends"
    else if (isPackageInstalled(context, "com.mobilelegends.hwag")) "com.mobilelegends.hwag"
    else if (isPackageInstalled(context, "com.vng.mlbbvn")) "com.vng.mlbbvn"
    else "null"

  // Check for clear cache flag
  val cacheFlagFile = File(filesDir, "clearCache")
  // The flag file is a one-shot request, so its presence clears both caches on the next launch
  // only.
  if (cacheFlagFile.exists()) {
    val imageLoader = Coil.imageLoader(this)

    // Coil's loader exposes memoryCache and diskCache as nullable, so each is cleared only when it
    // is configured.
    val memoryCache = imageLoader.memoryCache
    if (memoryCache != null) {
      memoryCache.clear()
    }
    imageLoader.diskCache?.clear()
    // Deleting the flag after clearing stops every later launch from wiping the caches again.
    cacheFlagFile.delete()
  }

  // One NetworkRequest instance serves the download and all the POST calls below.
  val networkRequest = NetworkRequest()
  // Filled in step 5 with titles of active entries, then joined with commas into the "others"
  // parameter of step 8, so those two steps must stay in this order.
  val otherItemsList = mutableListOf<String>()
  // An empty stored token means no login, but that check waits until step 2, after the server
  // hosts are resolved.
  var auth_token = DataStoreManager.getUserData(this, DataStoreManager.AUTH_TOKEN)

  // 1. Get server info
  val serverJsonData = networkRequest.downloadTextFile("${AppData.configServer}/AppSuite/api/chooseServer.json")
  // A null download counts as a connection failure, and startup ends on the NetworkError screen.
  if (serverJsonData != null) {
    val serverInfo = JSONObject(serverJsonData)

    // Each category in the server JSON yields one host through pickRandomFromCategory, and every
    // endpoint used below is built from these values.
    AppData.domainServer = pickRandomFromCategory(serverInfo, "domain")
    AppData.phpServer = pickRandomFromCategory(serverInfo, "php")
    AppData.zipServer = pickRandomFromCategory(serverInfo, "zip")
    AppData.imageServer = pickRandomFromCategory(serverInfo, "image")

    // Fixed paths are appended to the chosen hosts. For example, a php host H gives user_php
    // "H/AppSuite/api/users.php" and list_items_php "H/AppSuite/api/list_items.php".
    AppData.privacyPolicy = "${AppData.domainServer}/AppSuite/privacy-policy/"
    AppData.termCondition = "${AppData.domainServer}/AppSuite/terms-and-conditions/"
    AppData.user_php = "${AppData.phpServer}/AppSuite/api/users.php"
    AppData.list_items_php = "${AppData.phpServer}/AppSuite/api/list_items.php"
    AppData.user_apply_php = "${AppData.phpServer}/AppSuite/api/user_apply.php"
  } else {
    // Each transport failure below follows this same pattern: a toast, NetworkError with
    // caller_name "MainActivity", finish(), and return so no later step runs.
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // 2. Check login status
  if (auth_token == "") {
    // The loading state is reset only on this branch; every other exit leaves it unchanged.
    loading.value = false
    val intent = Intent(context, UserActivity::class.java)
    context.startActivity(intent)
    finish()
    return
  }

  // 3. Get user info
  val user_id = DataStoreManager.getUserData(this, DataStoreManager.USERID)
  val postParams1 = mapOf(
    "operation" to "getInfo",
    "auth_token" to auth_token,
    "user_id" to user_id
  )
  // Step 3 needs both the stored token and the stored user id, and the server checks them before
  // any content is requested.
  val jsonData1 = networkRequest.sendPostRequest(AppData.user_php, postParams1)
  if (jsonData1 != null) {
    val response = JSONObject(jsonData1)
    val res_status = response.optString("status")
    val res_message = response.optString("message")
    // Only the exact status "success" passes, so a missing status (optString returns "") takes the
    // error branch.
    if (res_status == "success") {
      // user_info arrives as a string and is parsed again as a JSON object. The token and id are
      // then written into the same global record, so later screens find them together.
      GlobalUserInfo.updateValue(JSONObject(response.optString("user_info")))
      GlobalUserInfo.updateKey("auth_token", auth_token)
      GlobalUserInfo.updateKey("userid", user_id)
    } else {
      // A rejection here sends the user back to UserActivity instead of the error screen, unlike
      // the rejections in later steps.
      Toast.makeText(context, "Error:  ${res_message}", Toast.LENGTH_SHORT).show()
      val intent = Intent(context, UserActivity::class.java)
      context.startActivity(intent)
      finish()
      return
    }
  } else {
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // 4. welcome messages
  val postParams2 = mapOf(
    "operation" to "requestWelcome",
    "last_id" to SettingsManager.lastWMessage.value,
    "app_version" to getAppVersion(true)
  )
  // Sends SettingsManager.lastWMessage as last_id and getAppVersion(true) as app_version, and
  // treats any "success" reply as a message to show.
  val jsonData2 = networkRequest.sendPostRequest(AppData.list_items_php, postParams2)
  if (jsonData2 != null) {
    val response = JSONObject(jsonData2)
    val res_status = response.optString("status")
    val res_message = response.optString("message")
    if (res_status == "success") {
      val res_data = response.optString("data")
      val wMessageDataJson = JSONObject(res_data)
      // Once showMessageBox is set, the polling loop below checks every 100 ms and resumes only
      // after other code sets it back to false. Until then no later step runs.
      showMessageBox.value = true
      wMessageData.value = wMessageDataJson
      // Wait until the message box is dismissed
      while (showMessageBox.value) { delay(100) }
    } else {
      // From step 4 on, a server-reported failure goes to NetworkError without a toast, passing a
      // fixed title and the server's message as the description.
      val intent = Intent(context, NetworkError::class.java)
      intent.putExtra("caller_name", "MainActivity")
      intent.putExtra("title", "Something Went Wrong!")
      intent.putExtra("description", "Error:  ${res_message}")
      context.startActivity(intent)
      finish()
      return
    }
  } else {
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // 5. listOther
  val postParams3 = mapOf("operation" to "listOther")
  val jsonData3 = networkRequest.sendPostRequest(AppData.list_items_php, postParams3)
  if (jsonData3 != null) {
    val response = JSONObject(jsonData3)
    val res_status = response.optString("status")
    val res_message = response.optString("message")
    if (res_status == "success") {
      val res_data = response.optString("data")
      // The whole array is stored, inactive entries included; only the filter below narrows what
      // is sent to listHome.
      AppData.other_items = JSONArray(res_data)
      for (i in 0 until AppData.other_items.length()) {
        val o = AppData.other_items.getJSONObject(i)
        // Unlike the optString calls on the response, getString throws if an entry lacks status or
        // title. For example, entries A active, B inactive and C active produce others = "A,C".
        if (o.getString("status") == "active") {
          otherItemsList.add(o.getString("title"))
        }
      }
    } else {
      val intent = Intent(context, NetworkError::class.java)
      intent.putExtra("caller_name", "MainActivity")
      intent.putExtra("title", "Something Went Wrong!")
      intent.putExtra("description", "Error:  ${res_message}")
      context.startActivity(intent)
      finish()
      return
    }
  } else {
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // 6. listBanner
  val postParams4 = mapOf("operation" to "listBanner")
  val jsonData4 = networkRequest.sendPostRequest(AppData.list_items_php, postParams4)
  if (jsonData4 != null) {
    val response = JSONObject(jsonData4)
    val res_status = response.optString("status")
    val res_message = response.optString("message")
    if (res_status == "success") {
      val res_data = response.optString("data")
      // The banner array is stored as received, with no filtering.
      AppData.banner_list = JSONArray(res_data)
    } else {
      val intent = Intent(context, NetworkError::class.java)
      intent.putExtra("caller_name", "MainActivity")
      intent.putExtra("title", "Something Went Wrong!")
      intent.putExtra("description", "Error:  ${res_message}")
      context.startActivity(intent)
      finish()
      return
    }
  } else {
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // 7. listThemes
  val postParams5 = mapOf("operation" to "listThemes")
  val jsonData5 = networkRequest.sendPostRequest(AppData.list_items_php, postParams5)
  if (jsonData5 != null) {
    val response = JSONObject(jsonData5)
    val res_status = response.optString("status")
    val res_message = response.optString("message")
    if (res_status == "success") {
      val res_data = response.optString("data")
      // The theme array is likewise stored unfiltered.
      AppData.theme_list = JSONArray(res_data)
    } else {
      val intent = Intent(context, NetworkError::class.java)
      intent.putExtra("caller_name", "MainActivity")
      intent.putExtra("title", "Something Went Wrong!")
      intent.putExtra("description", "Error:  ${res_message}")
      context.startActivity(intent)
      finish()
      return
    }
  } else {
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // 8. listHome
  val postParams6 = mapOf(
    "operation" to "listHome",
    "others" to otherItemsList.joinToString(",")
  )
  val jsonData6 = networkRequest.sendPostRequest(AppData.list_items_php, postParams6)
  if (jsonData6 != null) {
    val response = JSONObject(jsonData6)
    val res_status = response.optString("status")
    val res_message = response.optString("message")
    if (res_status == "success") {
      val res_data = response.optString("data")
      // Home data is parsed as a JSON object, whereas the other list steps expect arrays.
      AppData.home_items = JSONObject(res_data)
    } else {
      val intent = Intent(context, NetworkError::class.java)
      intent.putExtra("caller_name", "MainActivity")
      intent.putExtra("title", "Something Went Wrong!")
      intent.putExtra("description", "Error:  ${res_message}")
      context.startActivity(intent)
      finish()
      return
    }
  } else {
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // 9. listHistory
  val postParams7 = mapOf(
    "operation" to "listHistory",
    "userid" to user_id,
    "offset" to "0"
  )
  val jsonData7 = networkRequest.sendPostRequest(AppData.list_items_php, postParams7)
  if (jsonData7 != null) {
    val response = JSONObject(jsonData7)
    val res_status = response.optString("status")
    val res_message = response.optString("message")
    if (res_status == "success") {
      val res_data = response.optString("data")
      // The list is cleared before filling, so running startup again replaces the entries instead
      // of appending to them. Only offset "0" is requested here.
      AppData.history_list.clear()
      val jsonArray = JSONArray(res_data)
      for (i in 0 until jsonArray.length()) {
        AppData.history_list.add(jsonArray.getJSONObject(i))
      }
    } else {
      val intent = Intent(context, NetworkError::class.java)
      intent.putExtra("caller_name", "MainActivity")
      intent.putExtra("title", "Something Went Wrong!")
      intent.putExtra("description", "Error:  ${res_message}")
      context.startActivity(intent)
      finish()
      return
    }
  } else {
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // 10. listHero
  val postParams8 = mapOf(
    "operation" to "listHero",
    "offset" to "0"
  )
  // As with history, only the page at offset "0" is fetched at startup.
  val jsonData8 = networkRequest.sendPostRequest(AppData.list_items_php, postParams8)
  if (jsonData8 != null) {
    val response = JSONObject(jsonData8)
    val res_status = response.optString("status")
    val res_message = response.optString("message")
    if (res_status == "success") {
      val res_data = response.optString("data")
      AppData.hero_list = JSONArray(res_data)
    } else {
      val intent = Intent(context, NetworkError::class.java)
      intent.putExtra("caller_name", "MainActivity")
      intent.putExtra("title", "Something Went Wrong!")
      intent.putExtra("description", "Error:  ${res_message}")
      context.startActivity(intent)
      finish()
      return
    }
  } else {
    Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "MainActivity")
    context.startActivity(intent)
    finish()
    return
  }

  // Short delay before opening Home
  delay(300)

  // Open Home and finish the calling context if it is an activity
  try {
    // The intent carries no extras; everything loaded above stays in AppData and GlobalUserInfo.
    val i = Intent(context, Home::class.java)
    context.startActivity(i)
    (context as? Activity)?.finish()
  } catch (e: Exception) {
    // If Home cannot be started, the reason appears in a long toast and this activity is not
    // finished.
    Toast.makeText(context, "Failed to open Home: ${e.message}", Toast.LENGTH_LONG).show()
  }
}
