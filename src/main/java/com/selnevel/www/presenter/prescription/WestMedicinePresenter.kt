/*
 * Runs a western-medicine product search through the inherited model and passes the results to the
 * view. It also turns a chosen list of fee details into template product entries and opens
 * TemplateDetailActivity with them. Both methods force-unwrap mContext, so it must be set first.
 */
package com.selnevel.www.presenter.prescription

import android.content.Intent

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.ui.prescription.activity.TemplateDetailActivity
import com.selnevel.www.ui.prescription.bean.OrdMobileTemplateProdDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.WesternMedicineList
import com.selnevel.www.widget.CustomToast

import java.io.Serializable
import java.util.ArrayList

import com.selnevel.www.http.rx.subscribeOnMain

class WestMedicinePresenter : ParameterPresenter() {
    fun searchProd(prodName: String, hospitalId: String, prodSourceType: String) {
        // If mModel is null or the call yields null, nothing is subscribed and the view hears
        // nothing.
        mModel?.searchWestProd(prodName, hospitalId, prodSourceType, 1)?.let {
            it.subscribeOnMain(mContext!!, false, { result: BaseBean<List<WesternMedicineList>> ->
                result.data?.let {
                    mView?.showDataSuccess(it)
                }
            }) {
                mView?.showDataError(it)
            }
        }
    }

    fun saveOrEditTemplate(list: List<OrdMobileWmFeeDetailDto>?) {
        if (list.isNullOrEmpty()) {
            CustomToast(mContext!!, "请选择西成药！").show();
            return
        }
        val templateProdList = ArrayList<OrdMobileTemplateProdDetailDto>()
        list?.forEach {
            // Arguments are positional and must stay in the constructor's order. Each nullable
            // text field falls back to "", retailPrice is converted with toString instead, and one
            // slot always gets an empty string.
            templateProdList.add(OrdMobileTemplateProdDetailDto(it.amount ?: "",
                    it.dayNum ?: "",
                    it.doseUnit ?: "",
                    it.frequency ?: "",
                    it.genericName ?: "",
                    it.isSplit ?: "",
                    it.ljhyCode ?: "",
                    it.prodId ?: "",
                    it.prodName ?: "",
                    it.retailPrice.toString(),
                    it.prodSpec ?: "",
                    it.prodType ?: "",
                    it.prodUnit ?: "",
                    it.singleDose ?: "",
                    it.splitPrice ?: "",
                    it.splitUnit ?: "",
                    "",
                    it.unit ?: "",
                    it.usageType ?: "",
                    it.remark ?: ""
            ))
        }
        mContext!!.startActivity(Intent(mContext!!, TemplateDetailActivity::class.java).putExtra("listTemplate", templateProdList as Serializable))
    }
}
