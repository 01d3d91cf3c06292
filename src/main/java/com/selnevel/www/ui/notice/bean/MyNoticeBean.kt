/*
 * Immutable notice record, Serializable so it can travel in Intents or streams.
 */
package com.selnevel.www.ui.notice.bean

import java.io.Serializable

data class MyNoticeBean(
    val noticeId: String,
    val content: String,
    val createDate: Long,
    val picUrls: String
) : Serializable
