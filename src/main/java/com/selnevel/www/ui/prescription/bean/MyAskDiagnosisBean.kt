/*
 * Holds one inquiry order record as read-only, non-null properties, covering doctor, payment,
 * abnormal state and patient details, with no behaviour of its own.
 */
package com.selnevel.www.ui.prescription.bean

/**
 * Equality, hashCode and copy are generated from every constructor property.
 */
data class MyAskDiagnosisBean(
    val abnormalDate: String,
    val abnormalReason: String,
    val abnormalState: String,
    val brandId: String,
    val buyType: Int,
    val completeInquiryDate: String,
    val createDate: Long,
    val createState: String,
    val description: String,
    val doctorId: String,
    val doctorName: String,
    val doctorReplyDate: String,
    val inquiryOrdId: String,
    val isCompleteDetail: String,
    val medicalAbnormalState: String,
    val medicalCreateDate: String,
    val ordAmount: String,
    val ordState: Int,
    val payDate: String,
    val payHosId: String,
    val payState: Int,
    val ryUserId: String,
    val ryGroupId: String,
    val toBeTransferNums: String,
    val userAge: String,
    val userId: String,
    val userName: String,
    val patientHeadUrl: String,
    val userSex: Int
) {
}
