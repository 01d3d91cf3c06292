/*
 * Backs the service-package screen. It loads brands and selectable items, loads one package's
 * detail, and saves and deletes packages through HomeModel. Loads send the payload to the view,
 * while save and delete send a fixed success message through showDataSuccess. Errors go to
 * showDataError, except in getBrands, which passes no error handler. mContext is force-unwrapped,
 * so it must be set before any request starts.
 */
package com.selnevel.www.presenter.home

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.model.IView
import com.selnevel.www.base.presenter.BasePresenter
import com.selnevel.www.model.HomeModel
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.ui.prescription.bean.ServicePackageListBean

import okhttp3.RequestBody

import com.selnevel.www.http.rx.subscribeOnMain

class SetServicePackagePresenter : BasePresenter<SetServicePackagePresenter.BrandsView, HomeModel>() {

    override fun initModel() {
        mModel = HomeModel()
    }

    //获取品牌
    fun getBrands() {
        mModel?.getBrands()?.subscribeOnMain(mContext!!, false, {
            // data!! throws if a successful response has null data. The list is copied into a
            // MutableList for getBrandsSuccess.
            mView?.getBrandsSuccess(it.data!!.toMutableList())
        })
    }

    //获取可供选择的服务项
    fun getAvailableItems() {
        mModel?.getAvailableItems()?.subscribeOnMain(mContext!!, onError = {
            mView?.showDataError(it)
        }, onSuccess = {
            it.data?.let {
                mView?.showDataSuccess(it)
            }
        })
    }


    //获取服务包详情
    fun getPackageDetail(servicePackageId: String) {
        // The detail response carries its items next to data rather than inside it. This map
        // builds a new BaseBean that keeps code and msg and puts the items into data, so the view
        // receives one complete object.
        mModel?.getPackageDetail(servicePackageId)?.map {
            BaseBean<ServicePackageListBean>().apply {
                this.code = it.code
                this.msg = it.msg
                this.data = it.data
                // If data is null the items are lost. If items is null, an empty list is set so
                // the view never gets null items.
                this.data?.items = it.items?.toMutableList() ?: mutableListOf()
            }
        }
            ?.subscribeOnMain(mContext!!, onError = {
                mView?.showDataError(it)
            }, onSuccess = {
                it.data?.let {
                    mView?.showDataSuccess(it)
                }
            })
    }


    //保存
    fun save(requestBody: RequestBody) {
        // The request body is built by the caller and passed on unchanged.
        mModel?.save(requestBody)?.subscribeOnMain(mContext!!, onError = {
            mView?.showDataError(it)
        }, onSuccess = {
            mView?.showDataSuccess("设置成功")
        })
    }


    //删除
    fun deletePackage(servicePackageId: String) {
        mModel?.deletePackage(servicePackageId)?.subscribeOnMain(mContext!!, onError = {
            mView?.showDataError(it)
        }, onSuccess = {
            mView?.showDataSuccess("删除成功")
        })
    }


    /**
     * Adds a brand-list callback on top of the generic success and error callbacks from IView.
     */
    interface BrandsView : IView<Any> {
        fun getBrandsSuccess(brands: MutableList<BrandBean>)
    }


}
