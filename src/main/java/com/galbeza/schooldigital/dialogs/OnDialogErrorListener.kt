/*
 * Callback that DialogError calls on a refresh tap, just before it closes.
 */
package com.galbeza.schooldigital.dialogs

interface OnDialogErrorListener {
    fun onButtonClick(dialogError: DialogError)
}
