/*
 * Groups patients under one visit template; num, isExpand (default false) and patientList can be
 * reassigned.
 */
package com.selnevel.www.ui.visit.bean

data class VisitTaskInfo(
    var num: String,
    val visitTemplateId: String,
    val visitTemplateName: String,
    var isExpand: Boolean = false,
    var patientList: List<VisitTaskPatientInfo>,
)
