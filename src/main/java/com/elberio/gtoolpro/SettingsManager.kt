/*
 * Keeps app settings in one private SharedPreferences file and mirrors each one in a StateFlow, so
 * observers see changes at once. initialize must run first: it stores a weak reference to the
 * context and loads every stored value into its flow. Each save method writes the new value
 * asynchronously with apply() when the context is still reachable, then updates the flow in any
 * case. The Shizuku binding flag is the exception: it lives only in memory and starts as false in
 * each process.
 */
package com.elberio.gtoolpro

import android.content.Context
import android.content.SharedPreferences

import java.lang.ref.WeakReference

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SettingsManager {
    private const val PREFS_NAME = "app_settings"
    private const val NOTIFICATION_KEY = "notification_enabled"
    private const val SAF_FIX_KEY = "saf_fix_enabled"
    private const val SAF_PERMISSION = "saf_permission"
    private const val SHIZUKU_PERMISSION = "shizuku_permission"
    private const val LAST_MESSAGE = "last_message"
    private const val INFO_SHOW_AGAIN = "info_show_again"

    /**
     * Weak so the singleton does not keep the context alive; if it has been cleared or initialize
     * never ran, the save methods only change the in-memory flows.
     */
    private var appContext: WeakReference<Context>? = null

    private val _notificationEnabled = MutableStateFlow(false)
    val notificationEnabled: StateFlow<Boolean> = _notificationEnabled

    private val _safFixEnabled = MutableStateFlow(false)
    val safFixEnabled: StateFlow<Boolean> = _safFixEnabled

    private val _safPermission = MutableStateFlow(false)
    val safPermission: StateFlow<Boolean> = _safPermission

    private val _shizukuPermission = MutableStateFlow(false)
    val shizukuPermission: StateFlow<Boolean> = _shizukuPermission

    private val _isShizukuBinding = MutableStateFlow(false)
    val isShizukuBinding: StateFlow<Boolean> = _isShizukuBinding

    /**
     * Defaults to the string "0", both here and when initialize finds no stored message id.
     */
    private val _lastWMessage = MutableStateFlow("0")
    val lastWMessage: StateFlow<String> = _lastWMessage

    private val _infoShowAgain = MutableStateFlow(true)
    val infoShowAgain: StateFlow<Boolean> = _infoShowAgain

    /**
     * Overwrites every persisted flow from storage; missing keys fall back to the same defaults as
     * the initial flow values, so info_show_again starts true and the rest false.
     */
    fun initialize(context: Context) {
        appContext = WeakReference(context)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _notificationEnabled.value = prefs.getBoolean(NOTIFICATION_KEY, false)
        _safFixEnabled.value = prefs.getBoolean(SAF_FIX_KEY, false)
        _safPermission.value = prefs.getBoolean(SAF_PERMISSION, false)
        _shizukuPermission.value = prefs.getBoolean(SHIZUKU_PERMISSION, false)
        _lastWMessage.value = prefs.getString(LAST_MESSAGE, "0").toString()
        _infoShowAgain.value = prefs.getBoolean(INFO_SHOW_AGAIN, true)
    }

    fun saveNotificationSetting(enabled: Boolean) {
        // The safe-call chain turns the write into a silent no-op when the context is gone; the
        // flow update below still runs.
        appContext?.get()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean(NOTIFICATION_KEY, enabled)
            apply()
        }
        _notificationEnabled.value = enabled
    }

    fun saveSafFixSetting(enabled: Boolean) {
        appContext?.get()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean(SAF_FIX_KEY, enabled)
            apply()
        }
        _safFixEnabled.value = enabled
    }

    fun saveSafPermission(enabled: Boolean) {
        appContext?.get()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean(SAF_PERMISSION, enabled)
            apply()
        }
        _safPermission.value = enabled
    }

    fun saveShizukuPermission(enabled: Boolean) {
        appContext?.get()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean(SHIZUKU_PERMISSION, enabled)
            apply()
        }
        _shizukuPermission.value = enabled
    }

    fun saveIsShizukuBinding(enabled: Boolean) {
        _isShizukuBinding.value = enabled
    }

    fun saveLastMessage(msgId: String) {
        appContext?.get()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            putString(LAST_MESSAGE, msgId)
            apply()
        }
        _lastWMessage.value = msgId
    }

    fun saveInfoShowAgain(enabled: Boolean) {
        appContext?.get()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean(INFO_SHOW_AGAIN, enabled)
            apply()
        }
        _infoShowAgain.value = enabled
    }
}
