package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * 中药
 */
data class OrdTcmPrescriptionResDto(
    var ordTcmFeeResDtoList:ArrayList<OrdMobileTcmDto>

) : Serializable
