/*
 * Holds one inquiry order record as an immutable value with generated equality, copying and string
 * form, and has no behaviour of its own.
 */
package com.selnevel.www.ui.repeat.bean

data class OrdInquiryBean(
        val abnormalDate: String,
        val abnormalReason: String,
        val abnormalState: String,
        val brandId: String,
        val buyType: Int,
        val cancelState: String,
        val createDate: String,
        val createState: String,
        val doctorId: String,
        val doctorName: String,
        val doctorReplyDate: String,
        val doneCode: String,
        val doneDate: String,
        val hasTransferNums: String,
        val inquiryOrdId: String,
        val isCompleteDetail: String,
        val isDel: String,
        val medicalAbnormalState: String,
        val medicalCreateDate: String,
        val ordAmount: String,
        val ordState: Int,
        val payDate: String,
        val payHosId: String,
        val payState: String,
        val toBeTransferNums: String,
        val userId: String,
        val userName: String
)
