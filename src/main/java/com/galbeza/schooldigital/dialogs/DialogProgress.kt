package com.galbeza.schooldigital.dialogs

import android.app.Activity
import android.view.View
import com.galbeza.schooldigital.R

/**
 * Full-screen progress overlay shown while a request runs.
 */
class DialogProgress(activity: Activity) : BasePopup(activity, R.layout.dialog_progress) {

    override fun onCreate(view: View?) {
    }

    override fun onShow(): Boolean = true

    override fun onDismiss(): Boolean = true
}
