package com.selnevel.www.ui.prescription.adapter

import android.text.Editable
import android.text.TextWatcher

import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.utils.CommonUtil

/**
 * Stores the remark text, passed through CommonUtil.replaceSpace, after every edit; no write when
 * prescription is null.
 */
class RemarkTextWatcher(private val prescription: OrdMobilePrescription?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        prescription?.let {
            it.remark = CommonUtil.replaceSpace("$s")
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
