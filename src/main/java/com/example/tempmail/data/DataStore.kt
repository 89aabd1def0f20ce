package com.example.tempmail.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The one preferences file that PreferencesManager reads and writes. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "tempmail_prefs")
