/*
 * Pairs a visit hospital name with a URL string, both read-only.
 */
package com.selnevel.www.ui.prescription.bean

data class VisitHospital(
    val visitHospitalName:String,
    val visitHospitalUrl:String
)
