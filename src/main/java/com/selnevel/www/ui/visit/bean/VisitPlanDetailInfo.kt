/*
 * Holds one visit plan's details as read-only fields: the brand, doctor, user, template and task
 * identifiers, a list of MobileVisitDetail entries, and a Long startTime.
 */
package com.selnevel.www.ui.visit.bean

data class VisitPlanDetailInfo(
    val billId: String,
    val brandId: String,
    val brandName: String,
    val doctorId: String,
    val doctorName: String,
    val enable: Int,
    val mobileVisitDetailList: List<MobileVisitDetail>,
    val startTime: Long,
    val taskSource: String,
    val taskState: String,
    val userId: String,
    val userName: String,
    val visitTaskId: String,
    val visitTemplateId: String,
    val articleUrl: String,
    val answerFormUrl: String,
    val visitTemplateName: String,
)
