package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * 西药
 */
data class OrdWmPrescriptionResDto(
    val ordWmFeeResDtoList:ArrayList<OrdMobileWmDto>
) : Serializable
