/*
 * Inspection item by name, whose location and repeat count stay changeable.
 */
package com.selnevel.www.ui.prescription.bean

data class InspectBean(
    val name: String,
    var inspectLocation: String = "",//检查部位
    var repeat: Int = 0//检查项目重复次数
)
