/*
 * Drives LoginActivity under Robolectric against a local HTTP server from startStandIn, which
 * answers login with response S and the student's fields for a matching pair and F otherwise. Each
 * test fills the two fields, submits, then runs the main looper until an error dialog shows or the
 * activity finishes.
 */
package com.galbeza.schooldigital

import android.view.View
import android.view.inputmethod.EditorInfo
import com.galbeza.schooldigital.web.LoginResponse
import com.galbeza.schooldigital.web.SharedValues
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server on a fresh port,
     * stopped after it.
     */
    private val api = startStandIn()

    @After
    fun stopStandIn() = api.stop()

    private fun loginScreen(username: String, password: String) =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
            findViewById<TextInputEditText>(R.id.username).setText(username)
            findViewById<TextInputEditText>(R.id.password).setText(password)
        }

    @Test
    fun rightPairStoresLoginAndOpensMessages() {
        val activity = loginScreen("dana", "secret1")
        activity.findViewById<View>(R.id.loginButton).performClick()
        // Finishing is the sign that login succeeded; the stored JSON and the next screen are
        // checked only after it.
        waitFor { activity.isFinishing }
        assertEquals(
            LoginResponse("S", "Dana Levi", "S-1001", "7"),
            Gson().fromJson(SharedValues.get(activity, "userData", null), LoginResponse::class.java)
        )
        assertEquals(MessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun wrongPairShowsErrorAndRetryUsesTheFieldsAsTheyAreThen() {
        val activity = loginScreen("dana", "wrong")
        // The Done key on the password field submits the same way the login button does.
        activity.findViewById<TextInputEditText>(R.id.password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Invalid username or password", errorShown())
        assertNull(SharedValues.get(activity, "userData", null))

        activity.findViewById<TextInputEditText>(R.id.password).setText("secret1")
        // The password is changed only after the error shows; reaching finish proves the dialog's
        // retry reads the fields at click time.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.refreshHolder).performClick()
        waitFor { activity.isFinishing }
    }

    @Test
    fun emptyFieldShowsItsOwnErrorAndSendsNothing() {
        // With the server stopped, any request would end in an error dialog, so no dialog after
        // the 300 ms wait and idle proves nothing was sent.
        api.stop()
        val activity = loginScreen("", "secret1")
        activity.findViewById<View>(R.id.loginButton).performClick()
        assertEquals("Please enter your username", activity.findViewById<TextInputLayout>(R.id.usernameLayout).error)
        assertNull(activity.findViewById<TextInputLayout>(R.id.passwordLayout).error)
        Thread.sleep(300)
        shadowOf(activity.mainLooper).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun noServerShowsSomethingWentWrong() {
        api.stop()
        loginScreen("dana", "secret1").findViewById<View>(R.id.loginButton).performClick()
        assertEquals("Something went wrong", errorShown())
    }
}
