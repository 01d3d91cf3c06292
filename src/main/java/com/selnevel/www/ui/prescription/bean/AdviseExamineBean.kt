/*
 * Immutable holder of sixteen non-null values: doctor, user, order and group ids, an Int
 * processState and doctorType, and two Long audit times.
 */
package com.selnevel.www.ui.prescription.bean

/**
 * As a data class, equality, hashCode and copy cover every property.
 */
data class AdviseExamineBean(
    val preCardOrdId: String,
    val doctorId: String,
    val doctorName: String,
    val doctorType: Int,
    val preDoctorName: String,
    val brandId: String,
    val inquiryOrdId: String,
    val userId: String,
    val userHeadImgUrl: String,
    val userName: String,
    val ryGroupId: String,
    val prodSourceType: String,
    val processState: Int,
    val auditCloseDate: Long,
    val auditDate: Long,
    val userPhone: String
)
