/*
 * Creates its own UserModel in initModel and uses it for three server-settings requests, each
 * subscribed on the main thread with the same handling: non-null response data goes to
 * showDataSuccess and failures go to showDataError. mContext is force-unwrapped, so it must be set
 * first.
 */
package com.selnevel.www.presenter.user

import com.selnevel.www.base.model.IView
import com.selnevel.www.base.presenter.BasePresenter
import com.selnevel.www.model.UserModel
import com.selnevel.www.ui.mine.bean.ServerSetBean

import com.selnevel.www.http.rx.subscribeOnMain

class ServerSetPresenter : BasePresenter<IView<Any>, UserModel>() {
    override fun initModel() {
        mModel = UserModel()
    }

    fun selectData(brandId: String) {
        mModel?.selectServerData(brandId)?.let {
            it.subscribeOnMain(mContext!!, false, {
                it.data?.let {
                    // All three requests report success through this same view method. mView!!
                    // here throws if the view is gone, unlike the null-safe error branch.
                    mView!!.showDataSuccess(it)
                }
            }) {
                mView?.showDataError(it)
            }
        }
    }

    fun setServerData(bean: ServerSetBean?) {
        // A null bean (a brand's settings still loading) sends nothing.
        mModel?.setServerData(bean ?: return)?.let {
            it.subscribeOnMain(mContext!!, false, {
                it.data?.let {
                    mView!!.showDataSuccess(it)
                }
            }) {
                mView?.showDataError(it)
            }
        }
    }

    fun selectByBrandIds(brandIds: String) {
        mModel?.selectByBrandIds(brandIds)?.let {
            it.subscribeOnMain(mContext!!, false, {
                it.data?.let {
                    mView!!.showDataSuccess(it)
                }
            }) {
                mView?.showDataError(it)
            }
        }
    }
}
