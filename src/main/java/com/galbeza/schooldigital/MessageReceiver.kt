/*
 * Forwards every received broadcast, whatever the intent carries, to the listener if one is set;
 * MessageActivity sets and clears that listener.
 */
package com.galbeza.schooldigital

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MessageReceiver : BroadcastReceiver() {

    interface OnNewMessageListener {
        fun onMessage()
    }

    var callback: OnNewMessageListener? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        callback?.let {
            callback?.onMessage()
        }
    }
}
