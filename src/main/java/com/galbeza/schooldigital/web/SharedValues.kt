/*
 * Reads and writes strings in one private SharedPreferences file named SharedValues.
 */
package com.galbeza.schooldigital.web

import android.content.Context

/**
 * String values kept in the app's SharedPreferences.
 */
object SharedValues {
    private fun preferences(context: Context) =
        context.getSharedPreferences("SharedValues", Context.MODE_PRIVATE)

    fun add(context: Context, key: String, value: String?) {
        // putString with a null value removes the key, so a later get returns the default.
        preferences(context).edit().putString(key, value).apply()
    }

    fun get(context: Context, key: String, default: String?): String? =
        preferences(context).getString(key, default)
}
