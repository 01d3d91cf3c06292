/*
 * Immutable holder of thirteen String fields; implementing Serializable lets an instance be placed
 * in an Intent extra or Bundle and read back.
 */
package com.selnevel.www.ui.patient.bean

import java.io.Serializable

data class PatientListSearchBean(
        val doctorId: String,
        val ordState: String,
        val ryUserId: String,
        val inquiryOrdId: String,
        val ryGroupId: String,
        val brandId: String,
        val doctorUsrRelId: String,
        val userId: String,
        val userName: String,
        val userSex: String,
        val billId: String,
        val age: String,
        val patientHeadUrl: String
) : Serializable
