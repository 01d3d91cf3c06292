/*
 * Holds one visit detail record as an immutable value, with equality, hashCode, copy and
 * componentN generated from all its constructor properties.
 */
package com.selnevel.www.ui.visit.bean

/**
 * Flags and states such as enable and isFinish stay raw strings; only startTime and workTime are
 * Long.
 */
data class MobileVisitDetail(
    val article: List<Article>,
    val createTime: String,
    val creater: String,
    val dateType: String,
    val detailState: String,
    val detailType: String,
    val enable: String,
    val fillUserId: String,
    val fillUserType: String,
    val formFillJson: String,
    val formJson: String,
    val groupNum: String,
    val isFinish: String,
    val relId: String,
    val sendDate: String,
    val startTime: Long,
    val state: String,
    val taskReminder: String,
    val taskState: String,
    val templateDateType: String,
    val updateTime: String,
    val updater: String,
    val visitForm: List<VisitForm>,
    val workTime: Long
)
