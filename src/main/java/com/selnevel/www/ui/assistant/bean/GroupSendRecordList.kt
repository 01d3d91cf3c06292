/*
 * One group-send record; the adapter shows its content, objType, pushCount and createDate.
 */
package com.selnevel.www.ui.assistant.bean

data class GroupSendRecordList(
    val content: String,
    val createDate: Long,
    val doctorId: Int,
    val doctorName: String,
    val doneDate: Long,
    val groupPushId: Int,
    val objType: Int,
    val pushCount: Int,
    val state: Int,
    val submitCount: Int
)
