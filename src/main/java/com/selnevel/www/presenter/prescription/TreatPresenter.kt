/*
 * Follows the inspection flow for treatment items. searchProd queries them through the inherited
 * model, and submit saves the chosen ones. submit shows a toast and stops when the list is empty
 * or any item lacks an amount. Otherwise it sends the kept items followed by the deleted ones
 * through projectPrescription, and the view gets a fixed success message or the error.
 */
package com.selnevel.www.presenter.prescription

import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.widget.CustomToast

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 开治疗
 */
class TreatPresenter : OrdMobileFeeDetailPresenter() {

    /**
     * 搜索治疗项
     */
    fun searchProd(prodName: String, prodSourceHosId: String, prodSourceType: String, brandId: String) {
        mModel?.searchTreat(
                prodName,
                prodSourceHosId,
                prodSourceType,
                brandId
        )?.subscribeOnMain(mContext!!, false, { baseBean ->
            baseBean?.run {
                // A null body or null data triggers no view callback at all.
                data?.run {
                    mView?.showDataSuccess(this)
                }
            }
        }, onError = {
            mView?.showDataError(it)
        })
    }

    /**
     * leadId may be null here, unlike in the inspection submit.
     */
    fun submit(
            brandId: String,
            userId: String,
            prescriptionOrdId: String?,
            mProdSourceHosId: String?,
            inquiryOrdId: String?,
            preCardOrdId: String?,
            leadId: String?,
            deleteList: List<OrdMobileWmFeeDetailDto>,
            ordMobileWmFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>
    ) {
        if (ordMobileWmFeeDetailDtoList.isEmpty()) {
            CustomToast(mContext!!, "治疗项目不能为空！").show()
            return
        }
        // Every item without an amount gets its quantity field hint turned red before the toast,
        // so the user sees all the rows still to fill in.
        if (checkNullBean(ordMobileWmFeeDetailDtoList)) {
            CustomToast(mContext!!, "请输入数量！").show()
            return
        }
        mModel?.projectPrescription(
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
     * 判断是否有未填写数量的治疗项
     */
    private fun checkNullBean(list: List<OrdMobileWmFeeDetailDto>?): Boolean {
        var isContinue = false
        if (list != null) {
            //非空判断
            for (ordMobileWmFeeDetailDto in list) {
                // An empty string counts as missing, just like null. edtNumber must be set on each
                // such item, or the !! throws.
                if (ordMobileWmFeeDetailDto.amount.isNullOrEmpty()) {
                    ordMobileWmFeeDetailDto.edtNumber!!.setHintTextColor(
                            ContextCompat.getColor(
                                    mContext!!,
                                    R.color.color_E73146
                            )
                    )
                    // The flag is set but the loop continues, so the remaining items are marked
                    // too.
                    isContinue = true
                }
            }
        }
        return isContinue
    }

}
