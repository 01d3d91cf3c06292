package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * 上传项目
 */
data class OrdProjectResDto(
    val type: String? = "0",//1中药2西药3项目
    val totalFee: String? = "",//项目费(含建议适用)无项目就传空
    var prescriptionOrdId: String? = null,
    var prodSourceHosId: String? = null,
    var prodSourceHosName: String? = null,
    val ordMobileDiagnosis: DiagnosisSubmitBean? = null,//诊断

    var projectList: ArrayList<OrdMobileWmFeeDetailDto>? = null,
    var deleteProjectList: ArrayList<OrdMobileWmFeeDetailDto> = arrayListOf()

) : Serializable
