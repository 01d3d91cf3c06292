/*
 * Copies an edited day count into its prescription bean after each text change. Only
 * afterTextChanged acts, and a null bean makes the watcher do nothing.
 */
package com.selnevel.www.ui.prescription.adapter

import android.text.Editable
import android.text.TextWatcher
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription

class DayNumTextWatcher(private val bean: OrdMobilePrescription?) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // The text is stored as typed, so clearing the field sets dayNum to an empty string.
        bean?.dayNum = s.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
