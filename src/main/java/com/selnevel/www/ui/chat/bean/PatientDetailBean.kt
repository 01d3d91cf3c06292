/*
 * Holds one patient detail record; as a data class, equals, hashCode and copy use every listed
 * field.
 */
package com.selnevel.www.ui.chat.bean

/**
 * All properties are non-null vals, so each must be supplied at construction.
 */
data class PatientDetailBean(

    val age: String,
    val billId: String,
    val birthdayDate: String,
    val description: String,
    val doctorId: Int,
    val enclosure: String,
    val ordPayId: Int,
    val patientDetailId: String,
    val ryHeadUrl: String,
    val supplementData: String,
    val userId: Int,
    val userName: String,
    val userSex: Int,

    val brandName: String,
    val brandId: String,
    val userSource: String,
    val supplementInfo: String
)
