/*
 * Holds one past diagnosis with its doctor, a web detail link and creation time.
 */
package com.selnevel.www.ui.chat.bean

data class HistoryMedicalsBean(
    val diagnosis: String,
    val doctorName: String,
    val detailUrl: String, //详情的URL: web
    val createDate: Long
)
