/*
 * Checks MainActivity's splash routing: about two seconds after it shows, it starts LoginActivity
 * when no userData is stored and MessageActivity when some is, then finishes.
 */
package com.galbeza.schooldigital

import android.os.Looper
import com.galbeza.schooldigital.web.LoginResponse
import com.galbeza.schooldigital.web.SharedValues
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Nothing is started at 1900 ms but something is at 2000 ms, which pins the delay within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun splashRoutesToLoginThenToMessagesOnceLoggedIn() {
        assertEquals(LoginActivity::class.java.name, screenAfterSplash())
        // Only response and name are stored; a stored login of that shape is enough to route to
        // messages.
        SharedValues.add(RuntimeEnvironment.getApplication(), "userData", Gson().toJson(LoginResponse("S", "Dana Levi")))
        assertEquals(MessageActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun pausedSplashStartsTheNextScreenOnceAfterResumingAndNoneAfterLeaving() {
        val looper = shadowOf(Looper.getMainLooper())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        looper.idleFor(Duration.ofMillis(1000))
        // Paused at 1000 ms and resumed: nothing by 2500 ms and a start at 3000 ms shows the delay
        // restarts from resume, and no second start by 5000 ms shows the first timer was dropped.
        controller.pause().resume()
        looper.idleFor(Duration.ofMillis(1500))
        assertEquals(null, shadowOf(controller.get()).peekNextStartedActivity())
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
        looper.idleFor(Duration.ofMillis(2000))
        assertEquals(null, shadowOf(controller.get()).peekNextStartedActivity())
        val left = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A splash paused and stopped before its delay ends never starts a screen.
        left.pause().stop()
        looper.idleFor(Duration.ofMillis(3000))
        assertEquals(null, shadowOf(left.get()).peekNextStartedActivity())
    }
}
