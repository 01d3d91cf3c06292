/*
 * Shows a form for adding or editing a member (name, phone, institution, title and a prescription
 * authority of 1 to 3), prefilled from a DoctorHelperList passed through the intent under "info"
 * when one is given. initView reads that extra and disables submit, initData fills and locks the
 * fields and shows a review-status banner, and initListener wires the radio group and text
 * watchers to selectorBtn. Only selectorBtn re-enables submit. Submitting sends the trimmed fields
 * through createAssistant, adding assistantApplyId in edit mode, and closes the screen on success.
 */
package com.selnevel.www.ui.team

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.team.bean.DoctorHelperList
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.CustomToast

import kotlinx.android.synthetic.main.activity_add_doctor_helper.*
import kotlinx.android.synthetic.main.base_toolbar.*

import com.selnevel.www.http.rx.subscribeOnMain

class AddDoctorHelperActivity : BaseUiActivity() {

    /**
     * The record being edited; null means a new entry, which also decides whether assistantApplyId
     * is sent.
     */
    private var info: DoctorHelperList? = null

    /**
     * 0 means no authority chosen and keeps submit disabled; 1, 2 and 3 correspond to btn_1, btn_2
     * and btn_3.
     */
    private var prescriptionAuth = 0

    companion object {
        /**
         * With info left null no extra is stored, so the screen opens in add mode; a passed record
         * is read back with getSerializableExtra.
         */
        fun launch(context: Context, info: DoctorHelperList? = null) {
            context.startActivity(Intent(context, AddDoctorHelperActivity::class.java).putExtra("info", info))
        }
    }

    /**
     * Reads the extra directly rather than the info field, so the title does not depend on
     * initView having run.
     */
    override fun getToolbarTitle(): String = if (intent.getSerializableExtra("info") == null) "添加成员" else "编辑成员"

    override fun initView() {
        // The safe cast turns a missing or wrongly typed extra into null, which means add mode.
        info = intent.getSerializableExtra("info") as? DoctorHelperList

        // Stays disabled until selectorBtn finds name, phone and an authority all present.
        btn_submit.isEnabled = false

    }

    override fun initData() {
        info?.let {
            // Status 0 or 1 locks every input; any other status, including null, leaves them
            // editable.
            edt_username.isEnabled = !(info?.status == 0 || info?.status == 1)
            edt_phone.isEnabled = !(info?.status == 0 || info?.status == 1)
            edit_hospital.isEnabled = !(info?.status == 0 || info?.status == 1)
            edit_occupation.isEnabled = !(info?.status == 0 || info?.status == 1)

            edt_username.isEnabled = !(info?.status == 0 || info?.status == 1)

            btn_1.isEnabled = !(info?.status == 0 || info?.status == 1)
            btn_2.isEnabled = !(info?.status == 0 || info?.status == 1)
            btn_3.isEnabled = !(info?.status == 0 || info?.status == 1)

            edt_username.setText(info?.name ?: "")
            edt_phone.setText(info?.phone ?: "")

            edit_hospital.setText(info?.medicalInstitution ?: "")

            edit_occupation.setText(info?.title ?: "")

            // Stored before the buttons are checked so selectorBtn below sees it; a value outside
            // 1 to 3 is kept but checks no button.
            prescriptionAuth = info?.prescriptionAuth ?: 0
            when (info?.prescriptionAuth) {
                1 -> {
                    btn_1.isChecked = true
                }
                2 -> {
                    btn_2.isChecked = true
                }
                3 -> {
                    btn_3.isChecked = true
                }
            }

            // Status 2 gets one icon and every other status the other, even when the banner is
            // hidden below.
            val drawable: Drawable? = ContextCompat.getDrawable(this, if (info?.status == 2) R.mipmap.ic_add_dcotor_team_auth else R.mipmap.ic_add_dcotor_team_authing)
            // setCompoundDrawables uses the drawable's own bounds, so without this the icon would
            // draw at zero size; a missing resource makes the non-null assertion throw.
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) //设置边界

            layout_auth_status.setCompoundDrawables(drawable, null, null, null)

            // Status 0 or 1 shows the under-review message, 2 shows the rejected message, and
            // anything else hides the banner.
            when {
                info?.status == 0 || info?.status == 1 -> {
                    layout_auth_status.visibility = View.VISIBLE
                    layout_auth_status.text = "平台正在审核中，请耐心等待"
                    layout_auth_status.setTextColor(ContextCompat.getColor(this, R.color.white))
                    layout_auth_status.background = ContextCompat.getDrawable(this, R.color.color_24D1D4)
                }
                info?.status == 2 -> {
                    layout_auth_status.visibility = View.VISIBLE
                    layout_auth_status.text = "未通过审核，请重新提交，有疑问请联系客服"
                    layout_auth_status.setTextColor(ContextCompat.getColor(this, R.color.color_323232))
                    layout_auth_status.background = ContextCompat.getDrawable(this, R.color.color_FAEBE6)
                }
                else -> {
                    layout_auth_status.visibility = View.GONE
                }
            }

            // Recomputes the submit state so a complete prefilled record can be submitted without
            // further edits.
            selectorBtn()
        }
    }

    override fun initListener() {
        super.initListener()

        // Any other id, such as a cleared group, leaves prescriptionAuth unchanged.
        btn_group.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.btn_1 -> {
                    prescriptionAuth = 1
                    selectorBtn()
                }
                R.id.btn_2 -> {
                    prescriptionAuth = 2
                    selectorBtn()
                }
                R.id.btn_3 -> {
                    prescriptionAuth = 3
                    selectorBtn()
                }
            }
        }

        btn_submit.setOnClickListener {
            val map = HashMap<String, Any>()
            if (info != null) {
                // Only in edit mode; a null id is sent as an empty string.
                map["assistantApplyId"] = info?.assistantApplyId ?: ""
            }
            map["name"] = edt_username.text.toString().trim()
            map["phone"] = edt_phone.text.toString().trim()
            map["medicalInstitution"] = edit_hospital.text.toString().trim()
            map["title"] = edit_occupation.text.toString().trim()
            map["prescriptionAuth"] = prescriptionAuth

            // The success toast uses the application context because finish closes this activity
            // right after it; on error the received value is shown as the toast message.
            ApiManager.apiService.createAssistant(map).subscribeOnMain(
                    this@AddDoctorHelperActivity,
                    false,
                    {
                        CustomToast(MyApplication.getApplication(), "操作成功").show()
                        finish()
                    },
                    onError = {
                        CustomToast(this@AddDoctorHelperActivity, it).show()
                    }
            )
        }

        edt_username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectorBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        })
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectorBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        })

        // Hospital text is not part of selectorBtn's check, so these watchers only re-run the same
        // evaluation.
        edit_hospital.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectorBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        })

        edit_hospital.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectorBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        })


        // The toolbar's right-hand text opens a phone call to a fixed number through
        // CommonUtil.callPhone.
        btn_toolbar_right.setOnClickListener {
            CommonUtil.callPhone(this, "4000000000")
        }

    }

    /**
     * Selected is true only when trimmed name and phone are non-empty and an authority is chosen.
     * For example, name "A", phone "123" and prescriptionAuth 0 give false, and choosing btn_2
     * sets it to 2 and gives true.
     */
    private fun selectorBtn() {
        btn_submit.setSelected(edt_username.text.toString().trim().isNotEmpty() && (edt_phone.text.toString().trim().isNotEmpty()
                && prescriptionAuth != 0))
        // Enabled mirrors the selected state, so the button's look and clickability always match.
        btn_submit.isEnabled = btn_submit.isSelected
        NLog.e("prescriptionAuth: ", prescriptionAuth.toString() + "")
    }

    override fun hintToolbarRight(): Boolean = false

    override fun getToolbarRightTitle(): String = "联系客服"

    override fun getToolbarRightTitleColor(): Int = R.color.color_7A8F99

    override fun attachChildLayoutRes(): Int = R.layout.activity_add_doctor_helper

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitleColor(): Int = R.color.color_323232

}
