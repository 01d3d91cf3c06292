/*
 * Keeps a prescription bean's remark in step with an edit field by writing after every change; the
 * other two callbacks do nothing.
 */
package com.selnevel.www.ui.prescription.adapter

import android.text.Editable
import android.text.TextWatcher
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.utils.CommonUtil

class RemarkTextWatcher(private val bean: OrdMobilePrescription?) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // The text passes through CommonUtil.replaceSpace before it is stored, so the bean holds
        // that result rather than the raw typed text.
        bean?.remark = CommonUtil.replaceSpace(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
