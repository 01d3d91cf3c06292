package com.selnevel.www.ui.prescription.adapter

import android.text.Editable
import android.text.TextWatcher

import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription

/**
 * Copies the days text into prescription.dayNum after every edit; no write when prescription is
 * null.
 */
class DayNumTextWatcher(private val prescription: OrdMobilePrescription?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        prescription?.let {
            it.dayNum = "$s"
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
