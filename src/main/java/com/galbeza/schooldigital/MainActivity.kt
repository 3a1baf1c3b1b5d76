/*
 * Shows a splash layout and, once the timer started in onResume finishes, routes to
 * MessageActivity when the saved "userData" JSON has a response of "S", otherwise to
 * LoginActivity. On Lollipop and above the login route animates the image as a shared element.
 * Pausing cancels the timer, so leaving the screen early never triggers navigation.
 */
package com.galbeza.schooldigital

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.google.gson.Gson
import com.galbeza.schooldigital.web.LoginResponse
import com.galbeza.schooldigital.web.SharedValues

class MainActivity : AppCompatActivity() {

    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onResume() {
        super.onResume()
        // Restarted on every resume and cancelled on pause; only onFinish acts, so the screen stays
        // for 2 seconds before moving on.
        timer = object : CountDownTimer(2000, 1000) {
            override fun onFinish() {
                // With no saved data the "{}" default parses to a LoginResponse whose response is
                // not "S", so a first launch goes to login.
                if (Gson().fromJson<LoginResponse>(
                        SharedValues.get(this@MainActivity, "userData", "{}"),
                        LoginResponse::class.java
                    ).response == "S"
                ) {
                    startActivity(Intent(this@MainActivity, MessageActivity::class.java))
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The target screen must give its image the same "imageMain" transition
                        // name for it to animate across.
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this@MainActivity,
                            findViewById<ImageView>(R.id.imageView),
                            "imageMain"
                        )
                        startActivity(Intent(this@MainActivity, LoginActivity::class.java), options.toBundle())
                    } else {
                        startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                    }
                }
                // Finishing on both routes keeps Back from returning to the splash.
                finish()
            }

            override fun onTick(p0: Long) {
            }

        }.start()
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }
}
