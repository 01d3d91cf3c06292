/*
 * Serializable holder for a prescription order's source hospital, diagnosis, and the inspection
 * fee items to keep or delete.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Only deleteInspectList starts non-null, as an empty list; inspectList may be null, and type
 * defaults to "0".
 */
data class OrdInspectResDto(
        val type: String? = "0",
        val totalFee:String?="",
        var prescriptionOrdId: String? = null,

        var prodSourceHosId: String? = null,

        var prodSourceHosName: String? = null,
        var ordMobileDiagnosis: DiagnosisSubmitBean? = null,

        var inspectList: ArrayList<OrdMobileWmFeeDetailDto>? = null,
        var deleteInspectList: ArrayList<OrdMobileWmFeeDetailDto> = ArrayList()
) : Serializable
