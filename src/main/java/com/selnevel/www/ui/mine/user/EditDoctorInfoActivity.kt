/*
 * Loads the signed-in doctor's profile into the form, from the stored user or, when none is
 * stored, from getAuthData. It sends the edited form as JSON to editDoctorInfo. headImgUrl and
 * title are the state that outlives the form's text fields: showUser seeds them, the picture
 * upload and the title dialog replace them, and save() reads them. A successful save posts the
 * home refresh event through refreshUser and closes the screen.
 */
package com.selnevel.www.ui.mine.user

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.extension.loadImage
import com.selnevel.www.http.ApiManager
import com.selnevel.www.http.HttpUpload
import com.selnevel.www.ui.home.bean.AuthRequestBean
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.PictureChooseUtils
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.OccupationDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 修改资料: edits the doctor's own profile (portrait, name, title, hospital, department, skills,
 * introduction) and saves it through editDoctorInfo.
 */
class EditDoctorInfoActivity : BaseUiActivity() {

    companion object {
        const val EDIT = 1

        /**
         * Passes the mode under the "type" extra, for example EDIT.
         */
        fun launch(context: Context, type: Int) {
            context.startActivity(Intent(context, EditDoctorInfoActivity::class.java).putExtra("type", type))
        }
    }

    /**
     * The loaded profile. save() takes the record id from its srcUser, so without it the request
     * carries a null id.
     */
    private var userData: LoginBean? = null
    /**
     * Portrait address sent on save. It is replaced only when an upload succeeds, so a failed
     * upload keeps the old picture.
     */
    private var headImgUrl = ""
    /**
     * The dictionary key of the doctor's title, not the text shown in tv_title. The key is what
     * save() sends.
     */
    private var title = ""

    override fun getToolbarTitle() = "修改资料"
    override fun getToolbarBgColor() = R.color.white
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarTitleColor() = R.color.color_323232

    override fun attachChildLayoutRes() = R.layout.activity_edit_doctor_info

    override fun initView() {
        userData = GlobalParam.getUserInfo()
        // Without a stored user the profile comes from the certification data.
        userData?.let { showUser(it) } ?: ApiManager.apiService.getAuthData().subscribeOnMain(this, false, onSuccess = {
            it.data?.let { bean -> showUser(bean) }
        })
    }

    /**
     * Fills every field from srcUser and resets headImgUrl and title, so a picture or title picked
     * before this data arrived is overwritten.
     */
    private fun showUser(bean: LoginBean) {
        userData = bean
        val src = bean.srcUser
        headImgUrl = src.headImgUrl ?: ""
        title = src.title ?: ""
        findViewById<ImageView>(R.id.iv_head).loadImage(headImgUrl)
        findViewById<EditText>(R.id.edt_name).setText(src.name)
        findViewById<TextView>(R.id.tv_title).text = titleName(title)
        findViewById<EditText>(R.id.edit_hospital).setText(src.medicalInstitution)
        findViewById<EditText>(R.id.edit_department).setText(src.department)
        findViewById<EditText>(R.id.edt_good_at).setText(src.goodAt)
        findViewById<EditText>(R.id.edt_introduction).setText(src.introduction)
    }

    /** The title's name from the DOCTOR_TITLE dictionary, or the stored value when it is not there. */
    private fun titleName(key: String) = DataUtlis.occupationData().firstOrNull { it.codeKey == key }?.codeValue ?: key

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_head).setOnClickListener { PictureChooseUtils.showDialog(this) }
        // Shows the title dialog. The chosen item's codeKey is kept for saving, and its codeValue
        // is what the screen shows.
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            OccupationDialog(this).builder().setOnClick(object : OccupationDialog.ClickListener {
                override fun onclick(bean: ProdUnitBean) {
                    title = bean.codeKey
                    findViewById<TextView>(R.id.tv_title).text = bean.codeValue
                }
            }).show()
        }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener { save() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null file, for any result that yields none, ends handling here.
        val file = PictureChooseUtils.getResultFile(this, requestCode, resultCode, data) ?: return
        HttpUpload.uploadFile(this, file, object : HttpUpload.UploadCallback {
            override fun uploadFail(errMsg: String?) {
                CustomToast(this@EditDoctorInfoActivity, errMsg ?: "上传失败").show()
            }

            override fun uploadSuccess(url: String) {
                headImgUrl = url
                findViewById<ImageView>(R.id.iv_head).loadImage(url)
            }
        })
    }

    /**
     * Requires a non-blank name after trimming, so "  " is rejected with a toast. Every other
     * field may be empty and is sent trimmed.
     */
    private fun save() {
        val name = findViewById<EditText>(R.id.edt_name).text.toString().trim()
        if (name.isEmpty()) {
            CustomToast(this, "请输入姓名").show()
            return
        }
        val bean = AuthRequestBean(
            id = userData?.srcUser?.id?.toString(),
            name = name,
            headImgUrl = headImgUrl,
            title = title,
            medicalInstitution = findViewById<EditText>(R.id.edit_hospital).text.toString().trim(),
            department = findViewById<EditText>(R.id.edit_department).text.toString().trim(),
            goodAt = findViewById<EditText>(R.id.edt_good_at).text.toString().trim(),
            introduction = findViewById<EditText>(R.id.edt_introduction).text.toString().trim()
        )
        // Gson serializes the bean to JSON, and the body is sent with a UTF-8 JSON media type.
        val body = Gson().toJson(bean).toRequestBody("application/json;charset=UTF-8".toMediaType())
        // The toast, the refresh event and finish() happen only on success. On error the screen
        // stays open with the message shown.
        ApiManager.apiService.editDoctorInfo(body).subscribeOnMain(this, onSuccess = {
            CustomToast(this, "保存成功").show()
            refreshUser(this)
            finish()
        }, onError = {
            CustomToast(this, it).show()
        })
    }
}

/** Has the Home page reload the signed-in doctor; it stores the doctor and tells the screens that observe "refresh_user_status". */
internal fun refreshUser(context: Context) {
    // Posts an empty string on the "refresh_home_status" LiveEventBus channel; the value itself
    // carries nothing.
    LiveEventBus.get().with("refresh_home_status").postValue("")
}
