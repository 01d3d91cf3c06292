/*
 * Immutable record pairing a visit task and its template with task state and start time.
 */
package com.selnevel.www.ui.visit.bean

data class PatientVisitInfo(
    val visitTaskId: String,//拜访执行主键
    val taskState: String,
    val visitTemplateId: String,
    val visitTemplateName: String,
    val startTime: Long
)
