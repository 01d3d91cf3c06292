/*
 * Presenter for a conversation screen that sends each request through RongModel or straight to
 * ApiManager.apiService and subscribes on the main thread with subscribeOnMain. Results reach
 * mView.showDataSuccess, and some calls also post a LiveEventBus event or show a toast. mContext
 * must be set before any method runs, or the !! throws.
 */
package com.selnevel.www.presenter.rong

import android.content.Context

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.model.IView
import com.selnevel.www.base.presenter.BasePresenter
import com.selnevel.www.http.ApiManager
import com.selnevel.www.model.RongModel
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.CustomToast

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * The view is typed IView<Any>, so every result arrives through the same showDataSuccess call and
 * the view has to check each value's type.
 */
class CustomConversationPresenter : BasePresenter<IView<Any>, RongModel>() {
    override fun initModel() {
        mModel = RongModel()
    }

    /*患者绑定手机号*/
    fun patientBindPhone(ordPayId: String, userId: String) {
        // Only on success does it dial the fixed number with the application context and then send
        // the plain string "call_success" to the view. A failure gets no handler here.
        mModel?.patientBindPhone(ordPayId, userId)?.subscribeOnMain(mContext!!, onSuccess = {
            CommonUtil.callPhone(
                MyApplication.application,
                "021-00000000"
            )
            mView?.showDataSuccess("call_success")
        })
    }

    /*修改会话状态*/
    fun updateState(brandId: String, userId: String, state: Int, leadId: String) {
        mModel?.updateState(brandId, userId, state, leadId)?.subscribeOnMain(mContext!!, false, {
            // Any observer of this key receives the event, and the posted value is the key itself.
            LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
        })
    }

    /*发送医嘱消息*/
    fun medicalAdviceMessage(
        ordInquiryId: String,
        patientName: String,
        type: Int,
        userId: String,
        brandId: String,
        message: String
    ) {
        mModel?.medicalAdviceMessage(ordInquiryId, patientName, type, userId, brandId, message)
            ?.subscribeOnMain(mContext!!, false, {})
    }

    /*获取订单状态*/
    fun getOrderState(brandId: String, userId: String, leadId: String) {
        // Null data is dropped without a call to the view. Errors are only logged, so the view
        // never hears about a failure.
        mModel?.getOrderState(brandId, userId, leadId)?.subscribeOnMain(mContext!!, false, {
            it.data?.apply {
                mView?.showDataSuccess(this)
            }
        }) {
            NLog.e(it)
        }
    }

    /*获取诊断数据*/
    fun getDiagnosisData(inquiryOrdId: String, brandId: String, userId: String) {
        mModel?.getDiagnosisData(inquiryOrdId, brandId, userId)?.subscribeOnMain(mContext!!, false, {
            it.data?.apply {
                mView?.showDataSuccess(this)
            }
        }) {
            NLog.e(it)
        }
    }

    /*获取确认状态*/
    fun getSureState(brandId: String, userId: String) {
        mModel?.getSureState(brandId, userId)?.subscribeOnMain(mContext!!, false, {
            it.data?.apply {
                mView?.showDataSuccess(this)
            }
        }) {
            NLog.e(it)
        }
    }

    fun getArticleList() {
        // This call and getInquiryList pass true instead of false and send errors to
        // showDataError, which the state queries above do not.
        mModel?.getArticleList()?.subscribeOnMain(mContext!!, true, {
            it.data?.apply {
                mView?.showDataSuccess(this)
            }
        }) { mView?.showDataError(it) }
    }

    fun getInquiryList() {
        mModel?.getInquiryList()?.subscribeOnMain(mContext!!, true, {
            it.data?.apply {
                mView?.showDataSuccess(this)
            }
        }) { mView?.showDataError(it) }
    }

    fun createInquiry(info: UsrMobileVisitForm) {
        // The form is turned into JSON by Gson and sent as the UTF-8 request body. Errors show a
        // toast through the application context, not through the view.
        ApiManager.apiService.saveSendInquiry(
            Gson().toJson(info).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).subscribeOnMain(mContext!!, true, {
            it.data?.apply {
                mView?.showDataSuccess(this)
            }
        }) {
            CustomToast(MyApplication.application, it).show()
        }
    }

    fun sendWechatMessage(
        userId: String?,
        brandId: String?,
        inquiryOrdId: String,
        mobileVisitAnswerId: String?
    ) {
        // A null id becomes 0. A non-numeric id throws NumberFormatException before the request is
        // built. Both callbacks are empty, so the response is ignored.
        ApiManager.apiService.sendWechatMessage(
            userId?.toInt() ?: 0,
            brandId?.toInt() ?: 0,
            inquiryOrdId,
            mobileVisitAnswerId?.toInt() ?: 0
        ).subscribeOnMain(mContext!!,
            onSuccess = {
            }
        ) {
        }
    }

    /**
     * This overload is picked by its Int articleId. Unlike sendWechatMessage, a null userId or
     * brandId throws here through !! instead of becoming 0.
     */
    fun medicalAdviceMessage(
        userId: String?,
        brandId: String?,
        inquiryOrdId: String,
        articleId: Int
    ) {
        mModel?.medicalAdviceMessage(
            userId!!.toInt(),
            brandId!!.toInt(),
            inquiryOrdId,
            articleId
        )?.subscribeOnMain(mContext!!,
            onSuccess = {
            }
        ) {
        }
    }

    fun selectProdSourceHospital(type: Int, inquiryOrdId: String) {
        ApiManager.apiService.selectProdSourceHospital(inquiryOrdId).subscribeOnMain(mContext!!, onSuccess = {
            it.data?.apply { this.fromType = type }?.apply {
                mView?.showDataSuccess(this)
            }
        }) {
            CustomToast(MyApplication.application, it).show()
        }
    }

    /**
     * prescriptionType is never sent to the server. It is only copied onto the returned data, for
     * example "1" in gives data.prescriptionType == "1".
     */
    fun getPrescriptionAuth(brandId: String, doctorId: String, leadId: String, prescriptionType: String) {
        ApiManager.apiService.getPrescriptionAuth(brandId, doctorId, leadId).subscribeOnMain(mContext!!, onSuccess = {
            it.data?.apply { this.prescriptionType = prescriptionType }?.apply {
                mView?.showDataSuccess(this)
            }
        }) {
            CustomToast(MyApplication.application, it).show()
        }
    }
}
