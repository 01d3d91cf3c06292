package com.selnevel.www.ui.prescription.bean

import java.io.Serializable
import java.util.ArrayList

/*
* 检测及提交结果
* */
data class OrdCheckResDto(
    val type: String? = "0",
    var totalFee: String? = "",
    var prescriptionOrdId: String? = null,
    var prodSourceHosId: String? = null,
    var prodSourceHosName: String? = null,
    val ordMobileDiagnosis: DiagnosisSubmitBean? = null,
    var checkList: ArrayList<OrdMobileWmFeeDetailDto>? = null,
    var deleteCheckList: ArrayList<OrdMobileWmFeeDetailDto> = ArrayList()
) : Serializable
