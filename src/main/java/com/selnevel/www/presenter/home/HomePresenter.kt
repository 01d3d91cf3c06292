/*
 * Fetches user info and diagnosis data from HomeModel and passes only the unwrapped data payload
 * to the view's showDataSuccess. A response whose data is null is dropped without telling the
 * view.
 */
package com.selnevel.www.presenter.home

import com.selnevel.www.base.model.IView
import com.selnevel.www.base.presenter.BasePresenter
import com.selnevel.www.model.HomeModel
import com.selnevel.www.utils.NLog

import com.selnevel.www.http.rx.subscribeOnMain

class HomePresenter : BasePresenter<IView<Any>, HomeModel>() {

    override fun initModel() {
        mModel = HomeModel()
    }

    //获取用户信息
    fun getUserInfo() {
        // The empty onError means a failed user-info request leaves the view unchanged.
        mModel?.getUserInfo()?.subscribeOnMain(mContext!!, false, {
            it.data?.let { it1 ->
                mView!!.showDataSuccess(it1)
            }
        }, onError = {
        })
    }


    //获取诊断数据
    fun getDiagnosisData(inquiryOrdId: Int) {
        // The second argument is true here and false in getUserInfo, and errors are only logged
        // through NLog.
        mModel?.getDiagnosisData(inquiryOrdId)?.subscribeOnMain(mContext!!, true, {
            it.data?.let { it1 ->
                mView?.showDataSuccess(it1)
            }
        }, onError = {
            NLog.e(it)
        })
    }


}
