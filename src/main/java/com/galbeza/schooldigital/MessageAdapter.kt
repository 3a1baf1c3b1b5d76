/*
 * Binds a list of messages to RecyclerView rows inflated from nod_message, writing each message's
 * text and its date, reformatted by the toDate extension. The list is fixed for the adapter's
 * lifetime.
 */
@file:JvmName("MessageAdapterKt")

package com.galbeza.schooldigital

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbeza.schooldigital.web.Message
import java.text.SimpleDateFormat
import java.util.Locale

class MessageAdapter(val message: List<Message>) : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val activity = parent.context
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.nod_message, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return message.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Declared nullable so a null entry in the list becomes empty text instead of throwing.
        val data: Message? = message[position]
        holder.message.text = data?.message ?: ""
        holder.date.text = data?.date?.toDate("EEEE, MMM d, yyyy") ?: ""
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val message: TextView = itemView.findViewById(R.id.message)
        val date: TextView = itemView.findViewById(R.id.date)
    }
}

/**
 * Parses the string as "dd-MM-yyyy" and reformats it: "05-03-2021" with "EEEE, MMM d, yyyy" gives
 * "Friday, Mar 5, 2021", and with the default gives "05/03/2021". Locale.US keeps day and month
 * names in English whatever the device language.
 */
fun String.toDate(dateFormat: String = "dd/MM/yyyy"): String {
    try {
        val date = SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(this)
        return SimpleDateFormat(dateFormat, Locale.US).format(date)
    } catch (e: Exception) {}
    // Unparseable input is returned unchanged
    return this
}
