/*
 * Immutable record of a count, lead id, name and image URL, prescriptionAuth and mySelf; equality
 * compares all six.
 */
package com.selnevel.www.ui.prescription.bean

data class MyAskListDiagnosisBean(
    val count: Int,
    val leadHeadImgUrl: String,
    val leadId: String,
    val leadName: String,
    val prescriptionAuth: String,
    val mySelf: Int
)
