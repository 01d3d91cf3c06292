/*
 * Shared base for the inspection and treatment presenters. It loads the items already ordered on a
 * prescription and builds the list that submit sends.
 */
package com.selnevel.www.presenter.prescription

import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 已开检查项/治疗项
 */
open class OrdMobileFeeDetailPresenter : ParameterPresenter() {
    /**
     * 查询已开检查项列表/查询已开治疗项列表
     */
    fun selectOrdMobileFeeDetail(brandId: String?, prescriptionOrdId: String?) {
        mModel?.selectOrdMobileFeeDetail(brandId, prescriptionOrdId)?.subscribeOnMain(mContext!!, onSuccess = { baseBean ->
            baseBean?.run {
                // Unlike the search calls, a null data here throws instead of being skipped.
                mView?.showDataSuccess(data!!)
            }
        }, onError = {
            mView?.showDataError(it)
        })
    }

    open fun addList(list: List<OrdMobileWmFeeDetailDto>?,
                     deleteList: List<OrdMobileWmFeeDetailDto>): ArrayList<OrdMobileWmFeeDetailDto> {
        // Copies list and then appends deleteList to it; a null list throws.
        val addList = ArrayList<OrdMobileWmFeeDetailDto>(list!!)
        addList.addAll(deleteList)
        return addList
    }

}
