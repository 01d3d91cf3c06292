package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.SetTemplateNameDialog
import unnamed.ss

import java.io.Serializable

class DoctorAdviseActivity : BaseUiActivity(), IView<Any>{

    private var info: AdviseInfo?=null

    private var adviseData: DoctorAdviseDetail ?= null

    private var userId: String?= null
    private var brandId: String?= null
    private var inquiryOrdId: String?= null
    /**
     * The default 2 matches what btn_submit sets. btn_advise_un sets 1 before the same submit().
     */
    private var processState: Int = 2

    companion object {
        fun launch(context: Context, info: AdviseInfo, adviseData: DoctorAdviseDetail){
            // The casts pick the Serializable overload of putExtra. Either cast throws
            // ClassCastException if the object is not Serializable.
            context.startActivity(Intent(context,DoctorAdviseActivity::class.java)
                    .putExtra("info", info as Serializable)
                    .putExtra("adviseData", adviseData as Serializable))
        }
    }

    /**
     * These are groups taken out of adviseData by the delete dialog that still hold items marked
     * DELETE, one list per kind.
     */
    private val deleteOrdTcmFeeResDtoList = ArrayList<OrdMobileTcmDto>()
    private val deleteOrdCheckFeeResDtoList = ArrayList<OrdCheckResDto>()
    private val deleteOrdInspectResDtoList = ArrayList<OrdInspectResDto>()
    private val deleteOrdProjectResDtoList = ArrayList<OrdProjectResDto>()

    private fun showTemplateDialog(leadId: String?, templateType: String?, templateDesc: String?, prodSourceHosId: String?, prodSourceType: String?, jsonProds: String?, remark: String?){
        SetTemplateNameDialog.Builder(this)
                .setCommit{it, dialog ->
                    if (KeyBoardUtil.isSoftInputShow(this)){
                        // The soft keyboard is closed before dismissing. If the keyboard is
                        // showing and the dialog is null, this throws instead.
                        KeyBoardUtil.closeKeyBord(dialog?.editTemplate ?: throw NullPointerException(),this)
                    }
                    // A null template name is sent as an empty string.
                    saveTemplate(leadId, templateType, it ?: "", templateDesc, prodSourceHosId, prodSourceType, jsonProds, remark)
                    dialog!!.dismiss()
                }.setCancel{
                    if (KeyBoardUtil.isSoftInputShow(this)) {
                        KeyBoardUtil.closeKeyBord(it?.editTemplate ?: throw NullPointerException(), this)
                    }
                    it!!.dismiss()
                }.show()
    }

    private fun saveTemplate(leadId: String?, templateType: String?, templateName: String, templateDesc: String?, prodSourceHosId: String?, prodSourceType: String?, jsonProds: String?, remark: String?){
        ApiManager.getApiService().createPrescriptionTemplate(leadId, templateType, templateName, templateDesc, prodSourceHosId, prodSourceType, jsonProds, remark).ss(this, false, {
            // The success text is fixed. On failure the returned message is shown as it is.
            CustomToast(this, "保存成功").show()
        }, onError = {
            CustomToast(this, it).show()
        })
    }

    /**
     * 初始化删除弹窗
     */
    private fun initDeleteDialog(info:Any){
        val builder = MessageDialog.Builder(this)
        builder.setMessage("确认删除？")
        // Only items with operType EDIT are flagged DELETE and kept in the group's delete list.
        // All other items are dropped by the clear. The group joins the pending-delete list only
        // when at least one such item remains.
        builder.setCommit("删除") { dialogBuilder ->
            when{
                info is OrdMobileTcmDto->{
                    // This scan must run before clear(), or the delete list would always stay
                    // empty.
                    info.tcmList?.forEach {
                        if (it.operType == Constant.Type.EDIT){
                            it.operType = Constant.Type.DELETE
                            info.deleteTcmList.add(it)
                        }
                    }
                    info.tcmList?.clear()
                    if (info.deleteTcmList.isNotEmpty()){
                        deleteOrdTcmFeeResDtoList.add(info)
                    }
                    //从数据源中移除
                    adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.remove(info)
                }
                info is OrdCheckResDto->{
                    info.checkList?.forEach {
                        if (it.operType == Constant.Type.EDIT){
                            it.operType = Constant.Type.DELETE
                            info.deleteCheckList.add(it)
                        }
                    }
                    info.checkList?.clear()
                    if (info.deleteCheckList.isNotEmpty()){
                        deleteOrdCheckFeeResDtoList.add(info)
                    }
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.remove(info)
                }
                info is OrdInspectResDto->{
                    info.inspectList?.forEach {
                        if (it.operType == Constant.Type.EDIT){
                            it.operType = Constant.Type.DELETE
                            info.deleteInspectList?.add(it)
                        }
                    }
                    info.inspectList?.clear()
                    if (info.deleteInspectList.isNotEmpty()){
                        deleteOrdInspectResDtoList.add(info)
                    }
                    adviseData?.ordInspectResDto?.inspectList?.remove(info)
                }
                info is OrdProjectResDto->{
                    info.projectList?.forEach {
                        if (it.operType == Constant.Type.EDIT){
                            it.operType = Constant.Type.DELETE
                            info.deleteProjectList?.add(it)
                        }
                    }
                    info.projectList?.clear()
                    if (info.deleteProjectList.isNotEmpty()){
                        deleteOrdProjectResDtoList.add(info)
                    }
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.remove(info)
                }
            }
            // This runs after the removal, so the price no longer counts the deleted group.
            refreshPrice()
            dialogBuilder!!.dismiss()
        }
        builder.setCancel("取消") { it?.dismiss() }
        builder.show()
    }

    override fun initListener() {
        // Missing ids are passed as empty strings, not null.
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener { HistoricalCasesActivity.launch(this, userId ?: "", brandId ?: "", inquiryOrdId ?: "") }

        findViewById<TextView>(R.id.btn_advise_un).setOnClickListener {
            processState = 1
            submit()
        }

        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            processState = 2
            submit()
        }
    }

}
