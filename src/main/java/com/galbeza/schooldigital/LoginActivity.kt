/*
 * Signs a user in by validating the username and password fields and posting them, with the stored
 * "t" value, through the API client. A progress dialog covers the request and is dismissed in both
 * callbacks. On an "S" response the whole response is saved as JSON under "userData",
 * MessageActivity is opened and this screen finishes. Transport failures and rejected logins open
 * an error dialog whose button calls login again, re-reading the fields' current contents.
 */
package com.galbeza.schooldigital

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.galbeza.schooldigital.dialogs.DialogError
import com.galbeza.schooldigital.dialogs.DialogProgress
import com.galbeza.schooldigital.dialogs.OnDialogErrorListener
import com.galbeza.schooldigital.web.ApiClient
import com.galbeza.schooldigital.web.ApiFactory
import com.galbeza.schooldigital.web.LoginModel
import com.galbeza.schooldigital.web.LoginResponse
import com.galbeza.schooldigital.web.SharedValues
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<TextInputEditText>(R.id.password).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Search and Done actions, or a hardware Enter key-down, submit the form;
                // returning true consumes the event, while any other action returns false and
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    login()
                    return true
                }
                return false
            }

        })
    }

    /**
     * Takes a View so it fits the click-handler signature; the view itself is not used.
     */
    fun onLoginButtonClick(view: View) {
        login()
    }

    fun login() {
        var uname = findViewById<TextInputEditText>(R.id.username).text.toString()
        var pass = findViewById<TextInputEditText>(R.id.password).text.toString()
        // No request is sent unless both fields are non-empty; otherwise each empty field gets its
        // own error, so two blank fields show two errors.
        if (!uname.isEmpty() && !pass.isEmpty()) {
            val proDialog = DialogProgress(this)
            proDialog.show()

            val apiClient = ApiClient.client.create(ApiFactory::class.java)

            //Send Login Request to API
            apiClient.login(LoginModel(uname, pass, SharedValues.get(this, "t", null))).enqueue(object : Callback<LoginResponse> {
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    proDialog.dismiss() //Close Dialog
                    showError()
                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // For a reply with no body the dialog is still dismissed, and the let block is
                    // skipped, so no error is shown.
                    val loginResponse = response.body()
                    proDialog.dismiss() //Close Dialog
                    loginResponse?.let {
                        if (it.response == "S") {
                            // MainActivity and MessageActivity read this saved response to decide
                            // whether a session exists and to build the message request.
                            SharedValues.add(this@LoginActivity, "userData", Gson().toJson(loginResponse))
                            startActivity(Intent(this@LoginActivity, MessageActivity::class.java))
                            finish()
                        } else {
                            showError("Invalid username or password")
                        }
                    }
                }

            })
        } else {
            if (uname.isEmpty())
                findViewById<TextInputLayout>(R.id.usernameLayout).setError("Please enter your username")
            if (pass.isEmpty())
                findViewById<TextInputLayout>(R.id.passwordLayout).setError("Please enter your password")
        }
    }

    /**
     * The default text is used for transport failures; the rejected-credentials path passes its
     * own message.
     */
    fun showError(msg: String = "Something went wrong") {
        DialogError(this, object : OnDialogErrorListener {
            override fun onButtonClick(dialogError: DialogError) {
                login()
            }
        }, msg).show()
    }

}
