/*
 * Runs the checkout screen's medicine search and save, using the mModel, mView and addList it
 * inherits from OrdMobileFeeDetailPresenter. searchProd reports only non-null results, while
 * submit checks the item list locally before it sends anything.
 */
package com.selnevel.www.presenter.prescription

import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.http.rx.subscribeOnMain

class CheckoutPresenter : OrdMobileFeeDetailPresenter() {

    //搜索药品
    fun searchProd(prodName: String, prodSourceHosId: String, prodSourceType: String, brandId: String?) {
        mModel?.searchNormalAdvices(prodName, prodSourceHosId, prodSourceType, brandId)?.subscribeOnMain(mContext!!, false, {
            if (it.data != null) {
                mView?.showDataSuccess(it.data!!)
            }
        }) {
            mView?.showDataError(it)
        }
    }

    //保存
    fun submit(brandId: String?, userId: String?, prescriptionOrdId: String?, mProdSourceHosId: String?,
               inquiryOrdId: String?, preCardOrdId: String?, leadId: String,
               deleteList:List<OrdMobileWmFeeDetailDto>,
               ordMobileWmFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>) {
        // An empty item list stops here with a toast, so no request is sent and the view gets no
        // callback.
        if(ordMobileWmFeeDetailDtoList.isEmpty()){
            CustomToast(mContext!!, "检验项目不能为空！").show()
            return
        }
        // The request's item list is whatever the inherited addList builds from the current items
        // and deleteList.
        mModel?.checkAdvicecheckPrescription(
                brandId,
                userId,
                prescriptionOrdId,
                mProdSourceHosId,
                inquiryOrdId,
                preCardOrdId,
                leadId,
                addList(ordMobileWmFeeDetailDtoList,deleteList)

        )?.subscribeOnMain(mContext!!, onSuccess = {
            mView?.showDataSuccess("保存成功")
        }) {
            mView?.showDataError(it)
        }
    }
}
