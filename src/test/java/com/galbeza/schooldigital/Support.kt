package com.galbeza.schooldigital

import android.os.Looper
import com.galbeza.schooldigital.web.ApiClient
import org.robolectric.Shadows.shadowOf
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

/** Starts the school API stand-in and points the app at it. */
fun startStandIn() = SchoolApiStandIn().also { ApiClient.baseUrl = it.url }
