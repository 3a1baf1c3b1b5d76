/*
 * Shows a dialog with no title and no way to cancel it, holding an error message. The message is a
 * default text unless the three-argument constructor supplies one. The refresh button notifies the
 * listener and then closes the dialog. The close button only closes it.
 */
package com.galbeza.schooldigital.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.galbeza.schooldigital.R

class DialogError(context: Context, private val callbacks: OnDialogErrorListener):Dialog(context) {

    /**
     * It is read once, in onCreate, which a Dialog runs on its first show, so changes made after
     * that are not displayed.
     */
    var error: String="Something Went Wrong"

    constructor(context: Context, callbacks: OnDialogErrorListener, error:String): this(context, callbacks){
        this.error=error
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_error)

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The back button and outside touches are ignored, so only the two holders below close the
        // dialog.
        setCancelable(false)

        val view = findViewById<TextView>(R.id.errorTextView)
        view.text=error

        findViewById<LinearLayout>(R.id.refreshHolder).setOnClickListener {
            // The listener runs before dismiss and receives this dialog.
            callbacks.onButtonClick(this)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.closeHolder).setOnClickListener { dismiss() }
    }
}
