/*
 * Lets a doctor fill in and submit the certification form. initView fills the form from the
 * LoginBean passed by launch, then fetches the stored certification data. With no passed user,
 * that data fills the form; otherwise it only updates the audit notice and the submit button.
 * Photos are picked through PictureChooseUtils, uploaded at once with HttpUpload, and kept as
 * URLs. submit checks the required fields in order and posts them as JSON.
 */
package com.selnevel.www.ui.home.auth

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.loadImage
import com.selnevel.www.http.ApiManager
import com.selnevel.www.http.HttpUpload
import com.selnevel.www.ui.home.bean.AuthRequestBean
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.mine.user.refreshUser
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.PictureChooseUtils
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.OccupationDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 医生资质认证: the doctor's identity, practice details and certificate photos, submitted for audit
 * through authDoctor. A rejected audit shows its reason; while an audit is pending nothing is sent.
 */
class AuthDoctorActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context, userData: LoginBean) {
            // The LoginBean travels as a Serializable extra, which initView casts back.
            context.startActivity(Intent(context, AuthDoctorActivity::class.java).putExtra("userData", userData))
        }
    }

    /**
     * Set only by showUser; its srcUser.id becomes the id sent on submit.
     */
    private var userData: LoginBean? = null
    /**
     * Holds the title's code key, which is what gets submitted; the TextView shows its label.
     */
    private var title = ""
    /** The photo slot a picked picture goes to, and the uploaded url of each slot. */
    private var choosingPhoto = 0
    private val photoUrls = arrayOf("", "", "")
    /**
     * Index-aligned with photoUrls. Slots 0 and 1 must be filled before submit, while slot 2 may
     * stay empty.
     */
    private val photoViews = intArrayOf(R.id.iv_certificate, R.id.iv_license, R.id.iv_dqc)

    override fun getToolbarTitle() = "医生资质认证"
    override fun getToolbarBgColor() = R.color.white
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarTitleColor() = R.color.color_323232

    override fun attachChildLayoutRes() = R.layout.activity_auth_doctor

    /**
     * A missing extra, or one that is not a LoginBean, skips the first fill, so the form waits for
     * the fetched data.
     */
    override fun initView() {
        (intent.getSerializableExtra("userData") as? LoginBean)?.let { showUser(it) }
        // The certification data brings the audit state and reason; the form is filled from it
        // only when the caller gave no user, so nothing typed meanwhile is replaced.
        ApiManager.apiService.getAuthData().subscribeOnMain(this, false, onSuccess = {
            it.data?.let { bean -> if (userData == null) showUser(bean) else showAudit(bean) }
        })
    }

    /**
     * Status 4 shows the rejection reason, taking bean.reason, then srcUser.auditRemark, then
     * nothing. Status 1 or 2 shows the pending text and hides submit. Any other status hides the
     * notice and keeps submit visible.
     */
    private fun showAudit(bean: LoginBean) {
        val src = bean.srcUser
        val reason = findViewById<TextView>(R.id.tv_reason)
        reason.visibility = if (src.status == 4 || src.status == 1 || src.status == 2) View.VISIBLE else View.GONE
        reason.text = when (src.status) {
            4 -> "认证未通过：${bean.reason ?: src.auditRemark ?: ""}"
            else -> "信息正在审核中"
        }
        findViewById<TextView>(R.id.btn_submit).visibility = if (src.status == 1 || src.status == 2) View.GONE else View.VISIBLE
    }

    /**
     * userData is set before anything else, so a later getAuthData reply sees it and only
     * refreshes the audit notice.
     */
    private fun showUser(bean: LoginBean) {
        userData = bean
        showAudit(bean)
        val src = bean.srcUser
        findViewById<EditText>(R.id.edt_name).setText(src.name)
        findViewById<EditText>(R.id.edt_id_card).setText(src.idCard)
        findViewById<EditText>(R.id.edit_hospital).setText(src.medicalInstitution)
        findViewById<EditText>(R.id.edit_department).setText(src.department)
        title = src.title ?: ""
        // Shows the label whose codeKey matches the stored title; an unknown code shows the code
        // itself.
        if (title.isNotEmpty()) findViewById<TextView>(R.id.tv_title).text = DataUtlis.occupationData().firstOrNull { it.codeKey == title }?.codeValue ?: title
        photoUrls[0] = src.firstDoctorCertificateImgUrl ?: ""
        photoUrls[1] = src.firstDoctorLicenseImgUrl ?: ""
        photoUrls[2] = src.firstDqcImgUrl ?: ""
        for (i in photoViews.indices) findViewById<ImageView>(photoViews[i]).loadImage(photoUrls[i])
    }

    override fun initListener() {
        for (i in photoViews.indices) {
            findViewById<ImageView>(photoViews[i]).setOnClickListener {
                // The picker answers in onActivityResult, which carries no slot of its own, so the
                // tapped index is kept here.
                choosingPhoto = i
                PictureChooseUtils.showDialog(this)
            }
        }
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            OccupationDialog(this).builder().setOnClick(object : OccupationDialog.ClickListener {
                override fun onclick(bean: ProdUnitBean) {
                    title = bean.codeKey
                    findViewById<TextView>(R.id.tv_title).text = bean.codeValue
                }
            }).show()
        }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener { submit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = PictureChooseUtils.getResultFile(this, requestCode, resultCode, data) ?: return
        // The slot is copied before the upload starts, so tapping another slot while it runs
        // cannot send this URL to the wrong slot.
        val slot = choosingPhoto
        HttpUpload.uploadFile(this, file, object : HttpUpload.UploadCallback {
            // On failure the slot keeps its previous URL.
            override fun uploadFail(errMsg: String?) {
                CustomToast(this@AuthDoctorActivity, errMsg ?: "上传失败").show()
            }

            override fun uploadSuccess(url: String) {
                photoUrls[slot] = url
                findViewById<ImageView>(photoViews[slot]).loadImage(url)
            }
        })
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun submit() {
        // Checks run in this order, and only the first missing item is shown; department and the
        // third photo are optional.
        val message = when {
            text(R.id.edt_name).isEmpty() -> "请输入姓名"
            text(R.id.edt_id_card).isEmpty() -> "请输入身份证号"
            text(R.id.edit_hospital).isEmpty() -> "请输入执业医院"
            title.isEmpty() -> "请选择职称"
            photoUrls[0].isEmpty() -> "请上传医师资格证"
            photoUrls[1].isEmpty() -> "请上传医师执业证"
            else -> ""
        }
        if (message.isNotEmpty()) {
            CustomToast(this, message).show()
            return
        }
        // Fields are re-read from the inputs rather than from userData, so edits made since
        // loading are sent. With no userData the id is null.
        val bean = AuthRequestBean(
            id = userData?.srcUser?.id?.toString(),
            name = text(R.id.edt_name),
            idCard = text(R.id.edt_id_card),
            medicalInstitution = text(R.id.edit_hospital),
            department = text(R.id.edit_department),
            title = title,
            firstDoctorCertificateImgUrl = photoUrls[0],
            firstDoctorLicenseImgUrl = photoUrls[1],
            firstDqcImgUrl = photoUrls[2]
        )
        // Gson leaves null fields out by default, so a missing id is absent from the JSON body
        // rather than sent as null.
        val body = Gson().toJson(bean).toRequestBody("application/json;charset=UTF-8".toMediaType())
        // Success calls refreshUser before closing. A failure only shows its message and leaves
        // the form as it is.
        ApiManager.apiService.authDoctor(body).subscribeOnMain(this, onSuccess = {
            CustomToast(this, "提交成功，请等待审核").show()
            refreshUser(this)
            finish()
        }, onError = {
            CustomToast(this, it).show()
        })
    }
}
