/*
 * Shows a full-screen PopupWindow built from a layout resource, centred over the first child of
 * the activity's content view. The constructor inflates the layout and builds the window. show()
 * hands the inflated view to the subclass's onCreate. After a 100 ms delay it calls onShow and
 * opens the window as focusable. Closing the window calls onDismiss. forceToRedraw inflates the
 * layout again and replaces the window. Subclasses can ask for a progress bar through a listener
 * they register themselves.
 */
package com.galbeza.schooldigital.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

abstract class BasePopup(val activity: Activity, private val layoutRes: Int) {

    var convertView: View? = null
        private set
    private var inflater: LayoutInflater?=null
    private val parentView: View?
    private var callBack: OnRequestProgressBarListener? = null

    var popupWindow: PopupWindow? = null
        private set

    init {
        // The first child of the content frame anchors showAtLocation and runs the delayed show;
        // if the frame has no child this is null and show() never posts anything.
        parentView = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        init()
    }

    fun forceToRedraw() {
        init()
    }

    private fun init() {
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent ignores the XML root's layout params, so the window's own
        // MATCH_PARENT size decides the popup's size.
        convertView = inflater!!.inflate(layoutRes, null, false)
        convertView?.setTag("applyedPopup")
        // Each call makes a new window and replaces the stored references, so dismiss() and
        // finish() only act on the newest window.
        popupWindow = PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow!!.setOnDismissListener { this.onDismiss() }
    }

    fun show() {
        popupWindow!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        onCreate(convertView)
        // The destroyed check runs when show() is called, not when the delayed block runs 100 ms
        // later.
        if (!activity.isDestroyed) {
            parentView?.postDelayed({
                onShow()
                // The Boolean that onShow returns is ignored here.
                popupWindow!!.showAtLocation(parentView, Gravity.CENTER, 0, 0)
                // Focusable is set after showing, so update() is needed to apply it to the window
                // already on screen.
                popupWindow!!.isFocusable = true
                popupWindow!!.update()
            }, 100)
        }
    }

    fun dismiss() {
        popupWindow!!.dismiss()
    }

    fun <T : View> findViewById(id: Int): T {
        return convertView!!.findViewById(id)
    }

    fun finish() {
        popupWindow!!.dismiss()
    }

    fun getString(stringRes: Int): String {
        return activity.getString(stringRes)
    }

    fun findTextViewById(id: Int): TextView {
        return findViewById(id)
    }


    protected abstract fun onCreate(view: View?)
    protected abstract fun onShow(): Boolean
    protected abstract fun onDismiss(): Boolean

    interface OnRequestProgressBarListener {
        fun onRequest(isForShow: Boolean)
    }

    protected fun requestProgressBar(isForShow: Boolean) {
        // Does nothing if no listener has been registered.
        if (callBack != null) {
            callBack!!.onRequest(isForShow)
        }
    }

    protected fun setOnRequestProgressBarListener(listener: OnRequestProgressBarListener) {
        callBack = listener
    }
}
