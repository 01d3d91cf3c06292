/*
 * Holds one inspection order record as plain string fields covering its advice item, body part,
 * confirmation, report and state; being a data class, it gets value-based equals, hashCode, copy
 * and toString.
 */
package com.selnevel.www.ui.prescription.bean

/**
 * Every property is a non-null String, so dates, ids and state codes are kept as unparsed text.
 */
data class OrdMobileInspectBean(
        val adviceType: String,
        val appointmentTime: String,
        val barCode: String,
        val brandId: String,
        val confirmDate: String,
        val confirmOperId: String,
        val confirmOperName: String,
        val createDate: String,
        val desc: String,
        val doneCode: String,
        val doneDate: String,
        val feeDetailOrdId: String,
        val hospitalId: String,
        val inquiryOrdId: String,
        val inspectAdviceId: String,
        val inspectAdviceName: String,
        val inspectOrdId: String,
        val operId: String,
        val partId: String,
        val partName: String,
        val remark: String,
        val reportContent: String,
        val reportDate: String,
        val reportOperId: String,
        val reportOperName: String,
        val result: String,
        val state: String,
        val userId: String
)
