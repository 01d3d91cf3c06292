/*
 * Serializable immutable record pairing an inquiry order number and buyType with the doctor's id
 * and name, so it can travel as one object.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

data class OrdInquiryResDto(
    val inquiryOrdId: String,//问诊单号（订单号）
    val buyType: String,
    val doctorId: String,
    val doctorName: String
) : Serializable
