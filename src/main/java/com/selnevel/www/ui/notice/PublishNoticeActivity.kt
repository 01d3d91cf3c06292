/*
 * Writes a notice's text and picture list and sends them as JSON to saveOrUpdateNotice. The
 * pictures list is the one ArrayList the adapter also shows. initView fills it from the notice
 * being edited, each successful upload appends to it and notifies the adapter, and submit joins it
 * into picUrls. The presence of the "info" extra decides whether the screen edits or publishes.
 */
package com.selnevel.www.ui.notice

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.http.HttpUpload
import com.selnevel.www.ui.notice.adapter.PublishNoticeImgAdapter
import com.selnevel.www.ui.notice.bean.MyNoticeBean
import com.selnevel.www.utils.PictureChooseUtils
import com.selnevel.www.widget.CustomToast
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 发布公告: writes a new notice, or edits the one passed in, with up to five pictures. The pictures
 * are uploaded as they are picked and saved as a comma-separated list of their addresses.
 */
class PublishNoticeActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context, info: MyNoticeBean? = null) {
            context.startActivity(Intent(context, PublishNoticeActivity::class.java).putExtra("info", info))
        }
    }

    /**
     * Null when the extra is missing or is not a MyNoticeBean, which puts the screen in publish
     * mode.
     */
    private val info by lazy { intent.getSerializableExtra("info") as? MyNoticeBean }
    /**
     * Upload addresses in display and send order, shared by reference with the adapter.
     */
    private val pictures = ArrayList<String>()
    private var mAdapter: PublishNoticeImgAdapter? = null

    override fun getToolbarTitle() = if (info == null) "发布公告" else "编辑公告"
    override fun getToolbarBgColor() = R.color.white
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarTitleColor() = R.color.color_323232

    override fun attachChildLayoutRes() = R.layout.activity_publish_notice

    override fun initView() {
        info?.let { notice ->
            findViewById<EditText>(R.id.edt_content).setText(notice.content)
            // Splits the stored list and drops empty pieces: "a,b," gives [a, b], and "" gives an
            // empty list.
            pictures.addAll(notice.picUrls.split(",").filter { it.isNotEmpty() })
        }
        // The adapter's callback opens the picture chooser, whose result arrives in
        // onActivityResult.
        mAdapter = PublishNoticeImgAdapter(this, pictures) { PictureChooseUtils.showDialog(this) }
        findViewById<RecyclerView>(R.id.recycler_img).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_img).adapter = mAdapter
    }

    override fun initListener() {
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            val content = findViewById<EditText>(R.id.edt_content).text.toString().trim()
            if (content.isEmpty()) {
                CustomToast(this, "请输入公告内容").show()
                return@setOnClickListener
            }
            val body = HashMap<String, Any>()
            // noticeId goes into the body only when editing; a new notice's body has no such key.
            info?.let { body["noticeId"] = it.noticeId }
            body["content"] = content
            // Joins in upload order, so [a, b] becomes "a,b" and no pictures send an empty string.
            body["picUrls"] = pictures.joinToString(",")
            ApiManager.apiService.saveOrUpdateNotice(Gson().toJson(body).toRequestBody("application/json;charset=utf-8".toMediaType()))
                .subscribeOnMain(this, onSuccess = {
                    CustomToast(this, "发布成功").show()
                    finish()
                }, onError = {
                    CustomToast(this, it).show()
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null file from the chooser result ends handling here.
        val file = PictureChooseUtils.getResultFile(this, requestCode, resultCode, data) ?: return
        HttpUpload.uploadFile(this, file, object : HttpUpload.UploadCallback {
            override fun uploadFail(errMsg: String?) {
                CustomToast(this@PublishNoticeActivity, errMsg ?: "上传失败").show()
            }

            override fun uploadSuccess(url: String) {
                // Appends after any pictures already there, so the order follows the order in
                // which uploads complete.
                pictures.add(url)
                mAdapter?.notifyDataSetChanged()
            }
        })
    }
}
