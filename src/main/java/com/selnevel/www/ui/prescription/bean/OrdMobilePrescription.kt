package com.selnevel.www.ui.prescription.bean

import android.widget.EditText

import java.io.Serializable

import kotlin.jvm.Transient

/**
 * Description:中草药处方
 */
data class OrdMobilePrescription(
        var amount: String? = "7",
        var brandId: String? = null,
        val createDate: String? = null,
        var dayNum: String? = "7",
        var decoctionFee: String? = null,
        var decoctionFlag: String = "0",
        val doneCode: String? = null,
        val doneDate: String? = null,
        var frequency: String? = "12",
        val hosId: String? = null,
        val hospitalId: String? = null,
        var inquiryOrdId: String? = null,
        val isSend: String? = null,
        val medicalOrdId: String? = null,
        val operId: String? = null,
        val operatorId: String? = null,
        val operatorIsDoctor: String? = null,
        val operatorName: String? = null,
        val payState: String? = null,
        val payType: String? = null,
        val prescriptionDetails: String? = null,
        var prescriptionOrdId: String? = null,//医嘱详情id
        var prescriptionType: String? = null,
        var remark: String? = null,
        val scrapState: String? = null,
        val state: String? = null,
        val takeDrugType: String? = null,
        var usageType: String? = "906",
        var userId: String? = null,
        var serviceFee: String? = null,
        var totalFee: String? = null,
        var prodSourceHosId: String? = null,
        var prodSourceType: String? = "1",
        val preCardOrdId: String? = null,
        val medicalFee: String? = null,
        var leadId: String? = null,
        var ordMobileTcmFeeDetailDtoList: List<OrdMobileTcmFeeDetailDto>? = null,
        var ordMobileWmFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>? = null,
        var ordMobileAdviceFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>? = null,
        var ordMobileProjectFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>? = null,
        var ordMobileInspectFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>? = null,


        @Transient var edtAmount: EditText? = null,
        @Transient var edtDays: EditText? = null
) : Serializable {

}
