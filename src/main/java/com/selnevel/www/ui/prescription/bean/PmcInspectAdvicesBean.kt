/*
 * Pairs one inspect advice id with its list of Part entries.
 */
package com.selnevel.www.ui.prescription.bean

data class PmcInspectAdvicesBean(
    val inspectAdviceId:String,
    val parts:List<Part>
)
