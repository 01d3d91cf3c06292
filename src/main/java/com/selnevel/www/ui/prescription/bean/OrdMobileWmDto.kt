/*
 * Bundles an order's fee lines with its diagnosis, type and total fee. wmList may be null, while
 * deleteWmList is non-null and defaults to a new empty list.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * Every parameter has a default, so an instance can be built with no arguments.
 */
data class OrdMobileWmDto(
    val type: String? = "0",
    val totalFee: String? = "",
    var prescriptionOrdId: String? = null,
    val createDate: Long? = 0L,
    var prodSourceHosId: String? = null,
    var prodSourceHosName: String? = null,
    val ordMobileDiagnosis: DiagnosisSubmitBean? = null,//诊断
    var wmList: ArrayList<OrdMobileWmFeeDetailDto>? = null,
    var deleteWmList: ArrayList<OrdMobileWmFeeDetailDto> = ArrayList()
) : Serializable
