/*
 * Base presenter of the prescription screens. initModel creates the PrescriptionModel that every
 * call here and in the subclasses uses, and results go to a ParameterView.
 */
package com.selnevel.www.presenter.prescription

import com.selnevel.www.base.presenter.BasePresenter
import com.selnevel.www.base.model.IView
import com.selnevel.www.model.PrescriptionModel
import com.selnevel.www.ui.prescription.bean.ParameterBean

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 参数配置
 */
open class ParameterPresenter : BasePresenter<ParameterPresenter.ParameterView, PrescriptionModel>() {
    /**
     *诊疗常用项目及参数配置
     */
    override fun initModel() {
        mModel = PrescriptionModel()
    }


    /**
     *获取诊疗常用项目及参数
     */
    fun getParameter(brandId: String?, leadId: String, subjectType: Int) {
        // Only a non-null response with non-null data reaches getParameterSuccess, and failures go
        // to showDataError.
        mModel?.getParameter(brandId, leadId, subjectType)?.subscribeOnMain(mContext!!, false, { baseBean ->
            baseBean?.run {
                data?.run {
                    mView?.getParameterSuccess(this)
                }
            }
        }, onError = {
            mView?.showDataError(it)
        })
    }

    /**
     *记录查询信息
     */
    fun updateUseCount(hospitalId: String, brandId: String, prodId: String, type: String) {
        // The success callback is empty and no onError is given, so the view learns nothing about
        // the outcome of this call.
        mModel?.updateUseCount(hospitalId, brandId, prodId, type)?.subscribeOnMain(mContext!!, false, {

        })
    }

    interface ParameterView : IView<Any> {
        fun getParameterSuccess(parameterList: List<ParameterBean>)
    }

}
