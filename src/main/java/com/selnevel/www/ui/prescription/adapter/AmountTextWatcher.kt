/*
 * Copies an edit field's text into the prescription's amount after each change; with a null
 * prescription the watcher does nothing.
 */
package com.selnevel.www.ui.prescription.adapter

import android.text.Editable
import android.text.TextWatcher

import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription

class AmountTextWatcher(private val prescription: OrdMobilePrescription?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        prescription?.let {
            // A null Editable would be stored as the text "null" through the string template.
            it.amount = "$s"
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
