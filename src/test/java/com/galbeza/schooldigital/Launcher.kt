package com.galbeza.schooldigital

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start on this machine, not a test: `mvn test -Dtest=Launcher` starts the school API
 * stand-in, launches MainActivity as Android would and prints the screen in front after the splash.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val api = startStandIn()
        val splash = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("School API stand-in at ${api.url}")
        println("Screen in front: ${shadowOf(splash).nextStartedActivity?.component?.shortClassName}")
        api.stop()
    }
}
