package com.selnevel.www.ui.prescription.activity

import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTemplateProdDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdTcmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.OrdWmPrescriptionResDto

class DoctorAdviseActivity : BaseUiActivity(), IView<Any> {

    private var inquiryOrdId: String? = null
    private var brandId: String? = null
    private var userId: String? = null
    private var selectPos = 0

    private var prodSourceType: String? = null
    private var prodSourceHosId: String? = null
    private var prodSourceHosName: String? = null

    private var adviseData: DoctorAdviseDetail? = null

    private val list = arrayListOf<Any>()

    /**
     * Converts template entries into Western medicine fee details and replaces the
     * selected prescription's items with them, marking edited items as deleted.
     */
    private fun setWmTemplate(data: List<OrdMobileTemplateProdDetailDto>) {
        var prodInfo = ArrayList<OrdMobileWmFeeDetailDto>()
        data.forEach {
            var item = OrdMobileWmFeeDetailDto().apply {
                ljhyCode = it.ljhyCode
                brandId = this@DoctorAdviseActivity.brandId
                inquiryOrdId = this@DoctorAdviseActivity.inquiryOrdId
                prodSourceHosId = this@DoctorAdviseActivity.prodSourceHosId
                operType = Constant.Type.ADD
                userId = this@DoctorAdviseActivity.userId
                itemId = it.prodId
                itemType = it.prodType
                prodName = it.prodName
                prodId = it.prodId
                prodType = it.prodType
                genericName = it.genericName
                feeName = "${it.genericName}${
                    if (it.prodName.isNullOrEmpty()) "" else " (${it.prodName})"
                } ${it.prodSpec}"
                usageType = it.usageType
                frequency = it.frequency
                prodSpec = it.prodSpec
                unit = if (it.unit == null) it.prodUnit else it.unit
                splitUnit = it.splitUnit
                prodUnit = it.prodUnit
                doseUnit = it.doseUnit
                singleDose = it.singleDose
                isSplit = it.isSplit
                splitPrice = it.splitPrice
                retailPrice = it.prodPrice
                dayNum = it.dayNum
                amount = it.amount
                remark = it.remark
                // Price and amount are each converted with toInt() before multiplying. The pack
                // price is used when the template unit equals prodUnit, otherwise the split price.
                // For example, a pack price of 12 and an amount of 3 give 36.
                totalPrice = ((if (it.unit == it.prodUnit) it.prodPrice else it.splitPrice).toInt() * it.amount.toInt())
            }
            prodInfo.add(item)
        }
        // When there is no Western prescription to select, the built items are dropped and nothing
        // changes. selectPos must index an existing entry.
        if (!adviseData?.ordWmResDto?.ordWmFeeResDtoList.isNullOrEmpty()) {
            adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.prodSourceHosId =
                prodSourceHosId
            adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.prodSourceHosName =
                prodSourceHosName
            adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.wmList?.forEach {
                // Only previously saved items (EDIT) are moved to deleteWmList as DELETE. Unsaved
                // ADD items are simply lost when wmList is replaced below, so this loop must run
                // before that assignment.
                if (it.operType == Constant.Type.EDIT) {
                    it.operType = Constant.Type.DELETE
                    adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.deleteWmList?.add(
                        it
                    )
                }
            }
            adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.wmList = prodInfo //新增或覆盖
        }
    }

    /**
     * Builds a TCM prescription from template entries; adds it when no TCM
     * prescription exists yet, otherwise replaces the selected one.
     */
    private fun setTcmTemplate(
        remark: String?,
        prodSourceHosName: String?,
        tcmList: List<OrdMobileTemplateProdDetailDto>
    ) {
        var prodInfo = ArrayList<OrdMobileTcmFeeDetailDto>()
        var prescription = OrdMobilePrescription().apply {
            // Each pass overwrites the same fields, so the last template entry's usage, frequency,
            // dayNum and amount win. An empty list leaves them unset.
            tcmList.forEach {
                usageType = it.usageType
                frequency = it.frequency
                dayNum = it.dayNum
                amount = it.amount
                this.remark = remark
                prodSourceHosId = this@DoctorAdviseActivity.prodSourceHosId
                prodSourceType = this@DoctorAdviseActivity.prodSourceType
            }
        }
        tcmList.forEach {
            var item = OrdMobileTcmFeeDetailDto().apply {
                brandId = this@DoctorAdviseActivity.brandId
                userId = this@DoctorAdviseActivity.userId
                feeName =
                    "${it.genericName}${if (it.prodName.isNullOrEmpty()) "" else " (${it.prodName})"} ${it.prodSpec}"
                genericName = it.genericName
                ljhyCode = it.ljhyCode
                operType = Constant.Type.ADD
                prodName = it.prodName
                prodSpec = it.prodSpec
                prodId = it.prodId
                prodType = it.prodType
                itemId = it.prodId
                itemType = it.prodType
                singleDose = it.singleDose
                doseUnit = it.doseUnit
                splitUnit = it.splitUnit
                prodUnit = it.prodUnit
                isSplit = it.isSplit
                splitPrice = it.splitPrice
                retailPrice = it.prodPrice
                this.remark = it.remark
                totalPrice =
                    ((if (it.doseUnit == it.splitUnit) it.splitPrice else it.prodPrice).toInt() * it.singleDose.toDouble()).toInt()
            }
            prodInfo.add(item)
        }
        var tcm = OrdMobileTcmDto().apply {
            this.ordMobilePrescription = prescription
            this.tcmList = prodInfo
            this.prodSourceHosId = this@DoctorAdviseActivity.prodSourceHosId
            this.prodSourceHosName = prodSourceHosName
        }

        // An empty list gets the new prescription appended. If ordTcmResDto or its list is null,
        // the safe call adds nothing.
        if (adviseData?.ordTcmResDto?.ordTcmFeeResDtoList.isNullOrEmpty()) {
            adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.add(tcm) //新增
        } else {
            adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.get(selectPos)?.tcmList?.forEach {
                if (it.operType == Constant.Type.EDIT) {
                    it.operType = Constant.Type.DELETE
                    adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.get(selectPos)?.deleteTcmList?.add(
                        it
                    )
                }
            }
            // set() below discards the old object, so its deletions and prescriptionOrdId are
            // copied onto the replacement to keep them.
            tcm.deleteTcmList = adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.get(selectPos)?.deleteTcmList ?: arrayListOf()
            tcm.prescriptionOrdId = adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.get(selectPos)?.prescriptionOrdId
            // This branch is only reached when the list is non-empty, so it is not null here.
            adviseData?.ordTcmResDto?.ordTcmFeeResDtoList!!.set(selectPos, tcm) //覆盖
        }
    }

}
