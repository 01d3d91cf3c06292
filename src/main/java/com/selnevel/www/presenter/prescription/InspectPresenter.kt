/*
 * Drives the ordering of inspection items. searchProd looks items up through the inherited
 * PrescriptionModel, and submit saves the chosen items after local checks. submit stops with a
 * toast when the list is empty or any item has no body part picked; otherwise it sends the kept
 * and deleted items in one request. Both methods report back through the view's showDataSuccess or
 * showDataError.
 */
package com.selnevel.www.presenter.prescription

import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.widget.CustomToast

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 开检查
 */
class InspectPresenter : OrdMobileFeeDetailPresenter() {

    /**
     * 搜索检查项
     */
    fun searchProd(
        prodName: String,
        prodSourceHosId: String,
        prodSourceType: String,
        brandId: String
    ) {
        mModel?.searchInspect(
            prodName,
            prodSourceHosId,
            prodSourceType,
            brandId
        )?.subscribeOnMain(mContext!!, false, { baseBean ->
            baseBean?.run {
                // A response whose body or data is null reaches no view callback, so in that case
                // the screen gets neither a success nor an error.
                data?.run {
                    mView?.showDataSuccess(this)
                }
            }
        }, onError = {
            mView?.showDataError(it)
        })
    }

    /**
     * 提交检查
     */
    fun submit(
        brandId: String,
        userId: String,
        prescriptionOrdId: String?,
        mProdSourceHosId: String?,
        inquiryOrdId: String?,
        preCardOrdId: String?,
        leadId: String,
        deleteList: List<OrdMobileWmFeeDetailDto>,
        ordMobileWmFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>
    ) {
        if (ordMobileWmFeeDetailDtoList.isEmpty()) {
            CustomToast(mContext!!, "检查项不能为空！").show()
            return
        }
        if (ordMobileWmFeeDetailDtoList.isEmpty()) {
            CustomToast(mContext!!, "检查项不能为空！").show()
            return
        }
        // Runs after the empty check and turns the hint of each item that lacks parts red, so
        // every offending row is marked, not only the first.
        if (checkNullBean(ordMobileWmFeeDetailDtoList)) {
            CustomToast(mContext!!, "请选择部位！").show()
            return
        }
        // Deleted items are appended after the kept ones. For example, 2 kept items and 1 deleted
        // item send 3 items, with the deleted one last.
        mModel?.inspectPrescription(
            brandId,
            userId,
            prescriptionOrdId,
            mProdSourceHosId,
            inquiryOrdId,
            preCardOrdId,
            leadId,
            addList(ordMobileWmFeeDetailDtoList, deleteList)
        )?.subscribeOnMain(mContext!!, onSuccess = { baseBean ->
            baseBean?.run {
                mView?.showDataSuccess("保存成功")
            }
        }, onError = {
            mView?.showDataError(it)
        })
    }

    /**
     * 判断部位是否有必选项没选
     */
    private fun checkNullBean(list: List<OrdMobileWmFeeDetailDto>?): Boolean {
        var isContinue = false
        if (list != null) {
            //非空判断
            for (ordMobileWmFeeDetailDto in list) {
                // The loop has no early exit, so it marks every item without parts. tvParts must
                // be set on each such item, or the !! throws.
                if (ordMobileWmFeeDetailDto.ordInspectAdviceParts.isNullOrEmpty()) {
                    ordMobileWmFeeDetailDto.tvParts!!.setHintTextColor(
                        ContextCompat.getColor(
                            mContext!!,
                            R.color.color_E73146
                        )
                    )
                    isContinue = true
                }
            }
        }
        return isContinue
    }


}
