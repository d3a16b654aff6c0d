package com.elberio.gtoolpro

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

object DataStoreManager {
    // Extension property to access DataStore from Context
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")


    // Keys for the stored user data
    val USERID = stringPreferencesKey("userid")
    val AUTH_TOKEN = stringPreferencesKey("auth_token")

    // Suspend function to save a value under the given key
    suspend fun saveUserData(context: Context, key: Preferences.Key<String>, username: String) {
        // The edit is applied atomically, and this call returns only once it has been written.
        context.dataStore.edit { preferences ->
            preferences[key] = username
        }
    }

    // Suspend function to read a value; empty string when not set
    suspend fun getUserData(context: Context, key: Preferences.Key<String>): String {
        // Takes one snapshot and stops collecting. A missing key and a stored empty string both
        // come back as "".
        return context.dataStore.data.first()[key] ?: ""
    }



}
