/*
 * Lists messages for the saved session. getMessage reads the "userData" JSON, shows the user's
 * name and, if the session marks a successful login, requests messages with its student id, id and
 * the stored "t" value, replacing the list's adapter with each reply. Loads are triggered by
 * swipe-to-refresh, by every resume and by a MessageReceiver broadcast. The receiver is registered
 * in onResume and unregistered in onPause, so broadcasts are handled only while the screen is in
 * the foreground. A network failure offers a retry, while a missing session sends the user back to
 * LoginActivity.
 */
package com.galbeza.schooldigital

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.galbeza.schooldigital.dialogs.DialogError
import com.galbeza.schooldigital.dialogs.OnDialogErrorListener
import com.galbeza.schooldigital.web.ApiClient
import com.galbeza.schooldigital.web.ApiFactory
import com.galbeza.schooldigital.web.LoginResponse
import com.galbeza.schooldigital.web.Message
import com.galbeza.schooldigital.web.MessageRequest
import com.galbeza.schooldigital.web.SharedValues
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageActivity : AppCompatActivity() {
    /**
     * A new receiver is created on each resume; onPause relies on onResume having run first, since
     * reading an unset lateinit throws.
     */
    lateinit var messageRecever: MessageReceiver
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        findViewById<SwipeRefreshLayout>(R.id.swLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getMessage()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        getMessage()
        messageRecever = MessageReceiver()
        messageRecever.callback = object : MessageReceiver.OnNewMessageListener {
            override fun onMessage() {
                getMessage()
                Snackbar.make(findViewById<View>(R.id.myCoordinatorLayout), "New message received", Snackbar.LENGTH_SHORT).show()
            }

        }
        registerReceiver(messageRecever, IntentFilter(" com.galbeza.schooldigital.NEW_MESSAGE"))
    }

    override fun onPause() {
        super.onPause()
        // Clearing the callback before unregistering stops a broadcast still being delivered from
        // calling into a paused screen.
        messageRecever.callback = null
        unregisterReceiver(messageRecever)
    }

    private fun getMessage() {
        // The spinner is turned on for every trigger, not only swipes, and each callback turns it
        // off.
        findViewById<SwipeRefreshLayout>(R.id.swLayout).isRefreshing = true
        val apiClient = ApiClient.client.create(ApiFactory::class.java)
        val loginResponse = Gson().fromJson<LoginResponse>(
            SharedValues.get(this, "userData", "{}"),
            LoginResponse::class.java
        )
        findViewById<TextView>(R.id.username).text = loginResponse.name
        if (loginResponse.response == "S") {
            apiClient.messages(MessageRequest(loginResponse.studentId, loginResponse.id, SharedValues.get(this, "t", null)))
                .enqueue(object : Callback<List<Message>> {
                    override fun onResponse(call: Call<List<Message>>, response: Response<List<Message>>) {
                        findViewById<SwipeRefreshLayout>(R.id.swLayout).isRefreshing = false
                        val msgList = response.body()
                        // A null body leaves the current list in place.
                        msgList?.let {
                            findViewById<RecyclerView>(R.id.recyclerView).adapter = MessageAdapter(it)
                        }
                    }

                    override fun onFailure(call: Call<List<Message>>, t: Throwable) {
                        findViewById<SwipeRefreshLayout>(R.id.swLayout).isRefreshing = false
                        showError()
                    }

                })
        } else {
            showSError("Please login again")
        }
    }

    /**
     * Unlike showError, the button here leaves for LoginActivity and finishes this screen instead
     * of retrying.
     */
    private fun showSError(msg: String = "Something went wrong") {
        DialogError(this, object : OnDialogErrorListener {
            override fun onButtonClick(dialogError: DialogError) {
                startActivity(Intent(this@MessageActivity, LoginActivity::class.java))
                finish()
            }
        }, msg).show()
    }

    /**
     * The button retries getMessage, which re-reads the session before sending again.
     */
    private fun showError(msg: String = "Something went wrong") {
        DialogError(this, object : OnDialogErrorListener {
            override fun onButtonClick(dialogError: DialogError) {
                getMessage()
            }
        }, msg).show()
    }
}
