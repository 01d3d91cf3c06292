/*
 * Immutable record of a doctor's order settings, mostly as strings: price, discount, maximum and
 * status fields for graphic, phone and video consults, repeat-prescription and hospital fields,
 * plus a list of VisitHospital entries.
 */
package com.selnevel.www.ui.prescription.bean

/**
 * Every constructor property feeds the generated equals, hashCode, toString and copy. Only
 * prescriptionType is mutable and defaulted to an empty string, so callers may omit it and set it
 * later; since it counts toward hashCode, changing it while an instance is a hash-map key breaks
 * lookup.
 */
data class PrescriptionAuthBean(
    val associateEmployeeIds: String,
    val brandId: String,
    val createDate: Long,
    val doctorId: String,
    val doneDate: Long,
    val familyDoctorOrderStatus: String,
    val freeFlag: Boolean,
    val graphicDiscountDays: String,
    val graphicDiscountPrice: String,
    val graphicDiscountStatus: String,
    val graphicMax: String,
    val graphicPrice: String,
    val graphicStatus: String,
    val hosId: String,
    val isDel: String,
    val operId: String,
    val parameterId: String,
    val payHospitalId: String,
    val payHospitalName: String,
    val phoneDiscountDays: String,
    val phoneDiscountPrice: String,
    val phoneDiscountStatus: String,
    val phoneMax: String,
    val phonePrice: String,
    val phoneStatus: String,
    val prescriptionAuth: String,
    val recommendHospitalId: String,
    val recommendHospitalName: String,
    val repeatPrescriptionPrice: String,
    val repeatPrescriptionStatus: String,
    val secParameterSupplementList: String,
    val servicePacPayHosId: String,
    val servicePacPayHospitalName: String,
    val state: String,
    val videoDiscountDays: String,
    val videoDiscountPrice: String,
    val videoDiscountStatus: String,
    val videoMax: String,
    val videoPrice: String,
    val videoStatus: String,
    val visitHospitals: List<VisitHospital>,
    var prescriptionType: String = ""
)
