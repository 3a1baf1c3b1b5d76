/*
 * Tests MessageActivity against the local server: it shows the stored student's name and messages,
 * reloads on pull, on resume and on the new-message broadcast while resumed, and shows an error
 * dialog whose retry loads again or, without a stored login, goes to LoginActivity. A new adapter
 * appears after each load, so the tests compare adapter identity to tell that a load happened and
 * watch the refresh spinner to know it ended.
 */
package com.galbeza.schooldigital

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galbeza.schooldigital.fcm.MessagingService
import com.galbeza.schooldigital.web.LoginResponse
import com.galbeza.schooldigital.web.SharedValues
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {
    /**
     * A var so the failed-load test can start a second server after stopping the first.
     */
    private var api = startStandIn()

    @Before
    fun storeLogin() {
        // The server looks messages up by studentId and id together, so both must match a student
        // in school.json.
        SharedValues.add(
            RuntimeEnvironment.getApplication(), "userData",
            Gson().toJson(LoginResponse("S", "Dana Levi", "S-1001", "7"))
        )
    }

    @After
    fun stopStandIn() = api.stop()

    private val MessageActivity.list get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val MessageActivity.spinner get() = findViewById<SwipeRefreshLayout>(R.id.swLayout)

    private fun MessageActivity.rows(): List<String> {
        // Measuring and laying out the list at 1080 by 1920 makes the RecyclerView create and bind
        // its visible rows as children, which the map below then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.date).text.toString() + " | " + row.findViewById<TextView>(R.id.message).text
        }
    }

    private fun MessageActivity.pullToRefresh() {
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it directly acts as a swipe without touch events.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(spinner) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun showsTheStudentsMessagesAndLoadsAgainOnPullAndResume() {
        val controller = Robolectric.buildActivity(MessageActivity::class.java).setup()
        val activity = controller.get()
        waitFor { !activity.spinner.isRefreshing }
        assertEquals("Dana Levi", activity.findViewById<TextView>(R.id.username).text.toString())
        assertEquals(
            listOf(
                "Tuesday, Sep 15, 2026 | Math exam moved to Thursday",
                "Friday, Oct 2, 2026 | Bring a signed trip form"
            ),
            activity.rows()
        )
        // toDate is expected to hand back a string it cannot parse unchanged.
        assertEquals("next week", "next week".toDate("EEEE, MMM d, yyyy"))

        val first = activity.list.adapter
        activity.pullToRefresh()
        assertTrue(activity.spinner.isRefreshing)
        waitFor { !activity.spinner.isRefreshing }
        val pulled = activity.list.adapter
        // A different adapter after the pull shows the pull loaded the list again; the same check
        // after pause and resume shows resume loads too.
        assertNotSame(first, pulled)

        controller.pause().resume()
        waitFor { !activity.spinner.isRefreshing }
        assertNotSame(pulled, activity.list.adapter)
    }

    @Test
    fun failedLoadShowsErrorWhoseRetryLoadsAgain() {
        api.stop()
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        assertEquals("Something went wrong", errorShown())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(!activity.spinner.isRefreshing)

        // startStandIn also sets ApiClient.baseUrl to the new port, which drops the cached
        // Retrofit so the next client built uses the new server.
        api = startStandIn()
        dialog.findViewById<View>(R.id.refreshHolder).performClick()
        waitFor { activity.list.adapter != null }
        assertEquals(2, activity.list.adapter!!.itemCount)
    }

    @Test
    fun withoutStoredLoginAsksToLoginAgain() {
        // Putting null removes the key, so the activity finds no stored login.
        SharedValues.add(RuntimeEnvironment.getApplication(), "userData", null)
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        assertEquals("Please login again", errorShown())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.refreshHolder).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newMessageBroadcastReloadsOnlyWhileResumed() {
        val controller = Robolectric.buildActivity(MessageActivity::class.java).setup()
        val activity = controller.get()
        waitFor { !activity.spinner.isRefreshing }
        val first = activity.list.adapter

        activity.sendBroadcast(Intent(MessagingService.INTENT_ACTION))
        waitFor { activity.list.adapter !== first }
        val snackbar = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("New message received", snackbar.text.toString())

        // Once paused, the broadcast changes nothing: the spinner stays off and the adapter stays
        // the same.
        controller.pause()
        val loaded = activity.list.adapter
        activity.sendBroadcast(Intent(MessagingService.INTENT_ACTION))
        shadowOf(activity.mainLooper).idle()
        assertTrue(!activity.spinner.isRefreshing)
        assertSame(loaded, activity.list.adapter)
    }
}
