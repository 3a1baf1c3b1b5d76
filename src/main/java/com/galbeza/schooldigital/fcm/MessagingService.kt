/*
 * Receives Firebase Cloud Messaging events. When the token is refreshed, it fetches the current
 * instance ID token and stores it under the key "t" through SharedValues. Every incoming message
 * sends an app broadcast. Messages that carry a notification payload also post a system
 * notification. Tapping the notification opens MessageActivity in a fresh task. showMessage
 * creates the "Message" channel before it builds the notification, so the channel exists on API 26
 * and above.
 */
package com.galbeza.schooldigital.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galbeza.schooldigital.MessageActivity
import com.galbeza.schooldigital.R
import com.galbeza.schooldigital.web.SharedValues

class MessagingService : FirebaseMessagingService() {

    companion object {
        const val TAG = "kjkajhsdja_FIREBASE"
        const val INTENT_ACTION = " com.galbeza.schooldigital.NEW_MESSAGE"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // This ignores the token passed in and fetches the instance ID asynchronously instead; if
        // that fails, it only logs and stores nothing.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result?.token
                // The token can be null if the task has no result, and it is passed on as it is.
                SharedValues.add(
                    this@MessagingService,
                    "t",
                    token
                )

                Log.d(TAG, "Instance ID token refreshed")
            })
    }
    /**
     * Called by the system when this app receives a message.
     * */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Only a notification payload produces a visible notification; data-only messages still
        // reach the broadcast below.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
            showMessage(it.title, it.body)
        }

        // The broadcast goes out for every message whatever its content, and it carries only an
        // action and a fixed extra.
        val broadcastCompleted = Intent()
        broadcastCompleted.action = INTENT_ACTION
        broadcastCompleted.putExtra("data", "Notice me senpai!")
        sendBroadcast(broadcastCompleted)
    }

    private fun showMessage(textTitle:String?, textContent:String?) {
        createNotificationChannel()
        val intent = Intent(this, MessageActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK empties any existing task, so MessageActivity
            // becomes its root.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // The request code and flags are always 0 and the intent never changes, so every
        // notification shares the same PendingIntent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        // The channel id must match the one registered in createNotificationChannel; before API 26
        // it is ignored.
        val builder = NotificationCompat.Builder(this, "Message")
                .setSmallIcon(R.drawable.ic_email_black_24dp)
            .setContentTitle(textTitle ?: "New Message")
            .setContentText(textContent ?: "Open messages")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                with(NotificationManagerCompat.from(this)) {
                    // random notification id so that new notifications don't replace older ones
                    val id = (10..1000).random()
                    notify(id, builder.build())
                }


    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26; registering an id that already exists again does not
        // change the channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("Message", "Message", importance).apply {
                description = "This channel will present you new messages instantly"
            }

            val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel)
        }
    }

}
