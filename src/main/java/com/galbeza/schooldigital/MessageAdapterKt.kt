@file:JvmName("MessageAdapterKt")

package com.galbeza.schooldigital

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Parses "dd-MM-yyyy" and formats with the US locale, so month and weekday names are always
 * English.
 */
fun String.toDate(dateFormat: String = "dd/MM/yyyy"): String {
    try {
        val date = SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(this)
        return SimpleDateFormat(dateFormat, Locale.US).format(date)
    } catch (e: Exception) {}
    // Unparseable input is returned unchanged
    return this
}
