/*
 * Rewrites the field after each change. A leading dot gets a 0 (".5" → "0.5"), leading zeros are
 * dropped ("007" → "7", "000" → "0"), and digits beyond two decimals are cut ("12.345" → "12.34").
 */
package com.selnevel.www.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps an amount typed into a field in money form: no leading zeros, at most two decimals.
 */
class MoneyTextWatcher(private val edit: EditText?) : TextWatcher {

    interface TextChanged {
        fun afterTextChanged(s: String)
    }

    private var textChanged: TextChanged? = null

    fun setTextChanged(textChanged: TextChanged) {
        this.textChanged = textChanged
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s == null) return
        var text = s.toString()
        if (text.startsWith(".")) text = "0$text"
        if (text.length > 1 && text.startsWith("0") && !text.startsWith("0.")) text = text.trimStart('0').ifEmpty { "0" }
        val dot = text.indexOf('.')
        if (dot >= 0 && text.length - dot - 1 > 2) text = text.substring(0, dot + 3)
        // Changed text is set back and not reported. When this watcher is on edit, setText runs it
        // again and that pass reports the text; "00.5" needs two passes, first ".5" and then
        // "0.5".
        if (text != s.toString()) {
            edit?.setText(text)
            edit?.setSelection(text.length)
            return
        }
        textChanged?.afterTextChanged(text)
    }
}
