/*
 * Holds one prescription order as a Kotlin data class, so equals, hashCode, copy and toString are
 * generated from the constructor properties.
 */
package com.selnevel.www.ui.prescription.bean

/**
 * Every property is typed as String, including amount, decoctionFee and the dates. Only
 * prodSourceHosId is mutable and nullable, with a default of null, so all other values must be
 * passed when constructing.
 */
data class PrescriptionOrd(

    var prodSourceHosId: String? = null,
    val amount: String,
    val brandId: String,
    val createDate: String,
    val dayNum: String,
    val decoctionFee: String,
    val decoctionFlag: String,
    val doneCode: String,
    val doneDate: String,
    val frequency: String,
    val hosId: String,
    val hospitalId: String,
    //问诊单
    val inquiryOrdId: String,
    val isSend: String,
    val isSure: String,
    val medicalOrdId: String,
    val operId: String,
    val operatorId: String,
    val operatorIsDoctor: String,
    val operatorName: String,

    val payState: String,
    val payType: String,
    //药详单
    val prescriptionDetails: String,
    val prescriptionOrdId: String,
    val prescriptionType: String,
    val remark: String,
    val scrapState: String,
    val state: String,
    val takeDrugType: String,
    val usageType: String,
    val userId: String
)
