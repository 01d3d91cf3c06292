/*
 * Builds a 4×4 grid of key views once, lays it over the bottom of the content frame and sends taps
 * to the EditText last attached. attachTo must come first: before it, editText is null, so typed
 * keys do nothing and hideKeyboard returns at once. 确定 and 取消 hide the pad before calling the
 * listener set through setOnOkClick or setOnCancelClick.
 */
package com.selnevel.www.utils

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selnevel.www.R

/**
 * The in-app number pad used to type herb weights instead of the system keyboard: digits, ".",
 * delete, 取消 and 确定. It is laid over the bottom of the activity's content the first time it is
 * attached. While it shows, the hint spacer given to attachTo is as tall as the pad, so the rows
 * above it can still scroll into view.
 */
class KeyUtil(private val activity: Activity) {

    interface OnOkClick {
        fun onOkClick()
    }

    interface onCancelClick {
        fun onCancellClick()
    }

    /**
     * The field that receives keys; each attachTo replaces it.
     */
    private var editText: EditText? = null
    /**
     * The spacer whose height follows the pad: the pad's height while it shows, 2 px after hiding.
     */
    private var viewHint: View? = null
    private var okClick: OnOkClick? = null
    private var cancelClick: onCancelClick? = null
    /**
     * Built on the first attachTo and reused afterwards; null until then.
     */
    private var keyboardView: View? = null

    /** Shows the pad and sends its keys to editText until another field is attached. */
    fun attachTo(editText: EditText, viewHint: View) {
        this.editText = editText
        this.viewHint = viewHint
        val keyboard = keyboardView ?: buildKeyboard().also {
            keyboardView = it
            activity.findViewById<FrameLayout>(android.R.id.content).addView(
                it,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            )
        }
        keyboard.visibility = View.VISIBLE
        // Posted so the height is read after layout. Right after the first addView the pad has not
        // been measured and reports 0.
        keyboard.post { setHintHeight(keyboard.height) }
    }

    /** Hides the pad, if it was ever shown, and shrinks the hint spacer back. */
    fun hideKeyboard() {
        val keyboard = keyboardView ?: return
        if (keyboard.visibility == View.VISIBLE) {
            keyboard.visibility = View.GONE
            setHintHeight(2)
        }
    }

    fun setOnOkClick(okClick: OnOkClick) {
        this.okClick = okClick
    }

    fun setOnCancelClick(cancelClick: onCancelClick) {
        this.cancelClick = cancelClick
    }

    private fun setHintHeight(height: Int) {
        viewHint?.let {
            // A spacer with no layout params, such as one not yet added to a parent, is left
            // unchanged.
            val params = it.layoutParams ?: return
            params.height = height
            it.layoutParams = params
        }
    }

    private fun buildKeyboard(): View {
        // The empty last cell gets no listener, so it is a blank key that does nothing.
        val rows = arrayOf(
            arrayOf("1", "2", "3", KEY_DELETE),
            arrayOf("4", "5", "6", KEY_CANCEL),
            arrayOf("7", "8", "9", KEY_OK),
            arrayOf(".", "0", "00", "")
        )
        val padding = ScreenUtil.dip2px(activity, 1f)
        val pad = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color))
            setPadding(padding, padding, padding, padding)
            // Taps between keys must not fall through to the list below.
            isClickable = true
        }
        for (row in rows) {
            val line = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
            for (key in row) {
                // Each key takes an equal share of the row's width and is 48 dp tall.
                line.addView(buildKey(key), LinearLayout.LayoutParams(0, ScreenUtil.dip2px(activity, 48f), 1f).apply {
                    setMargins(padding, padding, padding, padding)
                })
            }
            pad.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return pad
    }

    private fun buildKey(key: String): TextView = TextView(activity).apply {
        text = key
        gravity = Gravity.CENTER
        textSize = 18f
        if (key == KEY_OK) {
            setBackgroundColor(ContextCompat.getColor(activity, R.color.color_20B8BA))
            setTextColor(Color.WHITE)
        } else {
            setBackgroundColor(Color.WHITE)
            setTextColor(ContextCompat.getColor(activity, R.color.color_333333))
        }
        if (key.isNotEmpty()) setOnClickListener { onKey(key) }
    }

    private fun onKey(key: String) {
        when (key) {
            KEY_OK -> {
                // Hiding first means the listener sees the spacer already back at 2 px.
                hideKeyboard()
                okClick?.onOkClick()
            }
            KEY_CANCEL -> {
                hideKeyboard()
                cancelClick?.onCancellClick()
            }
            KEY_DELETE -> editText?.let {
                val text = it.text ?: return
                val start = it.selectionStart
                val end = it.selectionEnd
                // A selection is deleted whole. With only a cursor, the character before it goes,
                // so "12.5" with the cursor at 4 becomes "12.". A cursor at 0, or no selection
                // (-1), leaves the text as it is.
                when {
                    start in 0 until end -> text.delete(start, end)
                    start > 0 -> text.delete(start - 1, start)
                    else -> Unit
                }
            }
            else -> editText?.let {
                val text = it.text ?: return
                // With no selection the key goes to the start of the text. A selected range is
                // replaced, so typing "00" over the "5" in "1.5" gives "1.00".
                val start = it.selectionStart.coerceAtLeast(0)
                val end = it.selectionEnd.coerceAtLeast(start)
                // The field's own watcher trims the result to two decimals and no leading zero.
                text.replace(start, end, key)
            }
        }
    }

    companion object {
        private const val KEY_DELETE = "删除"
        private const val KEY_CANCEL = "取消"
        private const val KEY_OK = "确定"
    }
}
