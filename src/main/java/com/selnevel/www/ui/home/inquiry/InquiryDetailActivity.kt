/*
 * Shows one inquiry form, fetched by id, and lets the user copy it into their own forms, send it
 * to patients, or open it for editing. The launch extras "mobileVisitFormId" and "isFrom" pick the
 * mode: 1 turns the submit button into sending to patients, and 2 hides that button. Each onStart
 * loads the form into info and the RecyclerView adapter. The edit and submit handlers do nothing
 * until info is set.
 */
package com.selnevel.www.ui.home.inquiry

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.adapter.InquiryDetailQuestionAdapter
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.ui.patient.ShareNewPatientListActivity
import com.selnevel.www.widget.CustomToast

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import com.selnevel.www.http.rx.subscribeOnMain

class InquiryDetailActivity:BaseUiActivity() {
    private var info: UsrMobileVisitForm? = null
    companion object {
        fun launch(context: Context, mobileVisitFormId: Int,isFrom:Int=0) {
            context.startActivity(
                Intent(context, InquiryDetailActivity::class.java)
                    .putExtra("mobileVisitFormId", mobileVisitFormId)
                    .putExtra("isFrom", isFrom)
            )
        }
    }

    /**
     * Returns false only in mode 1; what the base class does with the flag is decided there.
     */
    override fun hintToolbarRight(): Boolean {
        return isFrom!=1
    }
    override fun getToolbarRightTitle(): String {
        return "编辑"
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.color_20B8BA
    }

    override fun getToolbarRightBg(): Int {
        return R.color.color_00000000
    }

    /**
     * Both extras default to 0 when absent, so a missing id requests form 0 and a missing mode
     * acts as the add-to-my-forms case.
     */
    private val mobileVisitFormId by lazy{intent.getIntExtra("mobileVisitFormId",0)}
    private val isFrom by lazy{intent.getIntExtra("isFrom",0)}

    override fun attachChildLayoutRes() = R.layout.activity_inquiry_detail
    override fun getToolbarTitle() = "预览问诊单"
    override fun getToolbarTitleColor() = R.color.color_333333
    override fun getToolbarBgColor() = R.color.white
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun initView(){
        findViewById<TextView>(R.id.btn_submit).isSelected = true

        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener {
            if (info==null)return@setOnClickListener
            // Opens the create screen on the loaded form, passing mode 2.
            InquiryCreateActivity.launch(this,info!!,2)
        }

        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            if (info==null)return@setOnClickListener
            // Reads the extra again instead of using isFrom; both give the same value.
            if(intent.getIntExtra("isFrom",0)==1){
                ShareNewPatientListActivity.launch(this,info?.title?:"",Constant.SharePatientType.INQUIRY,info?.mobileVisitFormId)
                return@setOnClickListener
            }
            createInquiry(info!!)
        }
        findViewById<TextView>(R.id.btn_submit).text=if(intent.getIntExtra("isFrom",0)!=1) "添加到我的问诊单" else "发送给患者"
        findViewById<TextView>(R.id.btn_submit).visibility=if(isFrom==2)View.GONE else View.VISIBLE
    }

    /**
     * Fetching in onStart reloads the form each time the screen returns to the foreground, for
     * example after editing. A failed load only shows a toast and keeps any earlier info.
     */
    override fun onStart() {
        super.onStart()
        ApiManager.apiService.getInquiryInfo(mobileVisitFormId)
            .subscribeOnMain(this, onSuccess = {
                info = it.data
                initAdapter(it.data)
            }, onError = {
                CustomToast(this, it).show()
            })
    }

    private fun initAdapter(info: UsrMobileVisitForm?) {
        // The copy gives the adapter its own list, separate from the form's.
        val adapter = InquiryDetailQuestionAdapter(
            this,
            info?.title,
            info?.description,
            ArrayList(info?.form ?: mutableListOf())
        )
        findViewById<RecyclerView>(R.id.recycler_inquiry).adapter = adapter
    }
    /**
     * Changes the fetched form in place: the source id is cleared and visitType and privateForm
     * are fixed before sending. After a failed save, a second tap sends this already changed
     * object.
     */
    private fun createInquiry(form:UsrMobileVisitForm) {
        form.mobileVisitFormId=null
       form.visitType=1
       form.privateForm=2

        // The success toast uses the application context because finish() closes the activity
        // right after.
        ApiManager.apiService.saveInquiry(
            Gson().toJson(form).toRequestBody("application/json;charset=utf-8".toMediaType())
        )
            .subscribeOnMain(
                this, true,
                onSuccess = {
                    CustomToast(MyApplication.application, "添加成功").show()
                    finish()
                },
                onError = {
                    CustomToast(MyApplication.application, it).show()
                }
            )
    }
}
