/*
 * Opens or hides the system keyboard for a field through InputMethodManager. It also guesses from
 * the window's visible frame whether the keyboard is showing.
 */
package com.selnevel.www.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Opens and closes the soft keyboard for an input field. */
object KeyBoardUtil {

    fun openKeyBord(editText: EditText, context: Context) {
        // The field must hold focus for showSoftInput to target it.
        editText.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeyBord(editText: EditText, context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /** True while the keyboard covers more than a fifth of the window. */
    fun isSoftInputShow(activity: Activity): Boolean {
        val root = activity.window.decorView
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        // With a 2000 px root and the visible frame ending at 1400, the 600 px gap exceeds 400, so
        // the result is true.
        return root.height - visible.bottom > root.height / 5
    }
}
