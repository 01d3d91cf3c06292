/*
 * Wraps a Toast that shows a message in the toast_custom layout, centred on screen. The
 * two-argument constructor defaults the duration to Toast.LENGTH_SHORT, and nothing appears until
 * show() is called.
 */
package com.selnevel.www.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.selnevel.www.R

class CustomToast {

    private lateinit var toast: Toast
    private lateinit var textView: TextView

    constructor(context: Context?, message: String) : this(context, message, Toast.LENGTH_SHORT)

    constructor(context: Context?, message: String, duration: Int) {
        toast = Toast(context)
        toast.duration = duration
        val view = View.inflate(context, R.layout.toast_custom, null)
        textView = view.findViewById(R.id.tv_prompt)
        textView.text = message
        toast.view = view
        toast.setGravity(Gravity.CENTER, 0, 0)
    }

    fun show() {
        toast.show()
    }


}
