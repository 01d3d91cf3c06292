/*
 * Groups fee details, inspections, inspection advices and the prescription order into one
 * immutable result.
 */
package com.selnevel.www.ui.prescription.bean

data class TreatmentDetailBean(
    val ordMobileFeeDetail: List<OrdMobileWmFeeDetailDto>,
    val ordMobileInspect: List<OrdMobileInspectBean>,
    val pmcInspectAdvices: List<PmcInspectAdvicesBean>,
    val prescriptionOrd: PrescriptionOrd
)
