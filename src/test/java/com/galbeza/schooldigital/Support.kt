package com.galbeza.schooldigital

import android.os.Looper
import android.widget.TextView
import com.galbeza.schooldigital.web.ApiClient
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.SchoolApiStandIn

/** Runs the main looper until the app's callbacks from the stand-in make condition true. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Waits for the error dialog and gives its text. */
fun errorShown(): String {
    waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.errorTextView).text.toString()
}

/** Starts the school API stand-in and points the app at it. */
fun startStandIn() = SchoolApiStandIn().also { ApiClient.baseUrl = it.url }
