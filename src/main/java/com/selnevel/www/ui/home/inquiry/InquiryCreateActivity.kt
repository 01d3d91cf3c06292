/*
 * Edits a form record passed in the launching intent and saves it to the server as JSON. The
 * record's question list is copied into the adapter. Results arriving in onActivityResult with
 * request code 1001 add or replace a question, write the adapter list back into the record and
 * redraw the list. The right toolbar button rejects a blank title, then copies the title,
 * questions and privateForm into the record. It posts the record and finishes the screen on
 * success.
 */
package com.selnevel.www.ui.home.inquiry

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.adapter.InquiryCreateQuestionAdapter
import com.selnevel.www.ui.home.bean.MobileVisitDto
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.widget.CustomToast

import kotlinx.android.synthetic.main.activity_inquiry_create.*
import kotlinx.android.synthetic.main.base_toolbar.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 创建问诊界面
 */
class InquiryCreateActivity : BaseUiActivity() {

    /**
     * Defaults to 1 when the extra is absent. It is read lazily, so the intent is first consulted
     * when createInquiry runs.
     */
    private val privateForm by lazy { intent.getIntExtra("privateForm", 1) }
    private var mAdapter: InquiryCreateQuestionAdapter? = null
    private var info: UsrMobileVisitForm? = null
    var linearLayoutManager: LinearLayoutManager? = null


    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_inquiry_create
    }

    override fun initView() {
        // The cast is non-null, and launch puts an info extra on every intent it builds.
        info = intent.getSerializableExtra("info") as UsrMobileVisitForm
        edt_title.setText(info?.title ?: "")
        // Falls back to a fixed tip when the record has no description.
        tv_description.text = info?.description
                ?: "温馨提示：急性病以当下状况为准，慢性病以最近3天症状为准，请认真填写以便医生准确诊疗。"

        initAdapter()
    }

    /**
     * The first call creates the adapter and layout manager from a copy of the form list. Later
     * calls give the existing adapter a fresh copy and notify it, so the views stay attached.
     */
    private fun initAdapter() {
        if (mAdapter == null) {
            mAdapter =
                InquiryCreateQuestionAdapter(this, ArrayList<MobileVisitDto>(info?.form ?: ArrayList<MobileVisitDto>()))
            linearLayoutManager = LinearLayoutManager(this)
            recycler_inquiry.layoutManager = linearLayoutManager
            recycler_inquiry.adapter = mAdapter
        } else {
            // After onActivityResult sets info.form to the adapter's list, this copy creates a new
            // list holding the same items.
            mAdapter!!.list = ArrayList<MobileVisitDto>(info?.form ?: ArrayList<MobileVisitDto>())
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun getToolbarTitle(): String {
        return "创建问诊单"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_333333
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarRightTitle(): String {
        return "保存"
    }

    override fun hintToolbarRight(): Boolean {
        return false
    }

    override fun getToolbarRightBg(): Int {
        return R.drawable.btn_submit
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.white
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns early when no result intent came back, so a missing question extra is never
        // read.
        data ?: return
        if (requestCode == 1001) {
            val mMobileVisitDto = data.getSerializableExtra("mMobileVisitDto") as MobileVisitDto
            val pos = data.getIntExtra("pos", -1)
            // A pos of -1, which is also the default when the extra is absent, appends the
            // question; a pos of 2 replaces the third item.
            if (pos < 0)
                mAdapter?.list?.add(mMobileVisitDto)
            else
                mAdapter?.list?.set(pos, mMobileVisitDto)
            info?.form = mAdapter?.list
            initAdapter()
            // Always scrolls to the last row, even after a replacement; with 5 items this is
            // position 4.
            recycler_inquiry.scrollToPosition(mAdapter!!.itemCount - 1)
        }
    }

    override fun initListener() {
        super.initListener()
        btn_toolbar_right.setOnClickListener {
            // The title counts as empty once replaceSpace has run, so a title made only of spaces
            // is rejected.
            if (CommonUtil.replaceSpace(edt_title.text.toString()).isEmpty()) {
                CustomToast(this, "标题不能为空").show()
                return@setOnClickListener
            }
            createInquiry()
        }
    }

    private fun createInquiry() {
        // Stores the title after the same replaceSpace used in the check, so the saved title
        // matches what was validated.
        info?.title = CommonUtil.replaceSpace(edt_title.text.toString())
        info?.form = mAdapter?.list
        info?.privateForm = privateForm
        // The whole record is serialized with Gson and sent as a JSON body.
        ApiManager.apiService.saveInquiry(
            Gson().toJson(info).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).subscribeOnMain(this, true, {
            // The toast uses the application context because the activity finishes right after it.
            CustomToast(MyApplication.application, "保存成功").show()
            finish()
        }, onError = {
            CustomToast(MyApplication.application, it).show()
        })
    }


    companion object {
        /**
         * The record defaults to a new empty UsrMobileVisitForm for creating a form; privateForm
         * has no default and must be given.
         */
        fun launch(
            context: Context,
            info: UsrMobileVisitForm = UsrMobileVisitForm(),
            privateForm: Int
        ) {
            context.startActivity(
                Intent(context, InquiryCreateActivity::class.java)
                    .putExtra("info", info)
                    .putExtra("privateForm", privateForm)
            )
        }
    }

}
