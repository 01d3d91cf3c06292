package com.selnevel.www.ui.prescription.bean

import java.io.Serializable
import java.util.ArrayList

/**
 *描述：中药提交实体类
 */
data class OrdMobileTcmDto(
    val type: String? = "0",
    val totalFee: String? = "",
    val createDate: Long? = 0,
    var prescriptionOrdId: String? = null,
    var ordMobilePrescription: OrdMobilePrescription = OrdMobilePrescription(),
    var prodSourceHosId: String? = null,
    var prodSourceHosName: String? = null,
    val ordMobileDiagnosis: DiagnosisSubmitBean? = null,
    var tcmList: ArrayList<OrdMobileTcmFeeDetailDto>? = null,
    var deleteTcmList:  ArrayList<OrdMobileTcmFeeDetailDto>  = ArrayList()
): Serializable
