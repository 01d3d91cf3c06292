/*
 * Composes a text message for group sending and passes it on to patient selection. A TextWatcher
 * shows the trimmed length against 200 and marks the choose-patient button selected while the
 * trimmed text is non-empty. Tapping that button rejects blank input with a toast. Otherwise it
 * launches ShareNewPatientListActivity with the trimmed text and the NEWS share type, then closes
 * this screen. The message leaves this screen only through that launch call.
 */
package com.selnevel.www.ui.assistant

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.patient.ShareNewPatientListActivity
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.activity_group_send_news.*

class GroupSendNewsActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, GroupSendNewsActivity::class.java))
        }
    }

    override fun getToolbarTitle(): String {
        return "群发消息"
    }

    override fun getToolbarBgColor(): Int {
        return R.color.bg_color
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_group_send_news
    }

    override fun initView() {
        edt_send_message.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Selected state only reflects whether there is content; a deselected button still
                // takes clicks, so the click handler checks for emptiness again.
                btn_choose_patient.isSelected = editable.toString().trim().length > 0
                // The counter counts trimmed characters, e.g. "  hi " shows "2/200". Empty or
                // whitespace-only text gives "0/200" through the else branch.
                tv_hint.text = if (editable.toString().trim().length > 0) {
                    "${editable.toString().trim().length}/200"
                } else {
                    "0/200"
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }
        })

        btn_choose_patient.setOnClickListener {
            // Whitespace-only input counts as empty, matching the counter and the selected state.
            if (edt_send_message.text.toString().trim().isEmpty()) {
                CustomToast(this, "请输入消息内容").show()
                return@setOnClickListener
            }
            // Only the trimmed text is sent on, along with NEWS so the patient list knows what
            // kind of item it is sharing.
            ShareNewPatientListActivity.launch(
                this,
                edt_send_message.text.toString().trim(),
                Constant.SharePatientType.NEWS
            )
            // Closing the composer means Back from the patient list does not return to it.
            finish()
        }
    }


}
