/*
 * Connects a view that accepts any result type to PrescriptionModel's prescription requests. Each
 * public method passes its arguments to one model call, subscribes with subscribeOnMain on the
 * presenter's context, and hands the response data or the error to the view. The model is created
 * in initModel, and a call made while mModel is null does nothing.
 */
package com.selnevel.www.presenter.prescription

import com.selnevel.www.base.presenter.BasePresenter
import com.selnevel.www.base.model.IView
import com.selnevel.www.model.PrescriptionModel
import com.selnevel.www.http.rx.subscribeOnMain
import java.util.HashMap

class AdvisePresenter : BasePresenter<IView<Any>, PrescriptionModel>() {
    override fun initModel() {
        mModel = PrescriptionModel()
    }

    fun submit(params: HashMap<String, Any>) {
        // A success whose data is null is ignored, so the view gets neither a success nor an error
        // callback.
        mModel?.tcmSaveOrUpdate(params)?.subscribeOnMain(mContext!!, onSuccess = {
            if (it.data != null) {
                mView?.showDataSuccess(it.data!!)
            }
        }) {
            mView!!.showDataError(it)
        }
    }

    fun examine(params: HashMap<String, Any>) {
        mModel?.examine(params)?.subscribeOnMain(mContext!!, onSuccess = {
            if (it.data != null) {
                mView?.showDataSuccess(it.data!!)
            }
        }) {
            mView!!.showDataError(it)
        }

    }

    fun authCertificate(doctorId: String) {
        mModel?.authCertificate(doctorId)?.subscribeOnMain(mContext!!, onSuccess = {
            mView?.showDataSuccess(it.data!!)
        }) {
            mView!!.showDataError(it)
        }
    }

    fun signatureRecipe(inquiryOrdId: String, preCardOrdId: String, openId: String) {
        mModel?.signatureRecipe(inquiryOrdId, preCardOrdId, openId)?.subscribeOnMain(mContext!!, onSuccess = {
            mView?.showDataSuccess(it.data!!)
        }) {
            mView!!.showDataError(it)
        }
    }

    fun updateSureState(leadId: String, brandId: String, userId: String, type: Int) {
        mModel?.updateSureState(leadId, brandId, userId, type)?.subscribeOnMain(mContext!!, onSuccess = {
            mView?.showDataSuccess("updateSureState")
        }) {
            mView!!.showDataError(it)
        }
    }

}
