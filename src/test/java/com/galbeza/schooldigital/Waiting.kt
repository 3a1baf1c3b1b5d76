package com.galbeza.schooldigital

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the app's callbacks from the stand-in make condition true. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
