/*
 * Describes one resultData entry with a Long creation date, picture URL, status, title and integer
 * fee.
 */
package com.selnevel.www.ui.mine.bean

data class ResultData(
    val createDate: Long,
    val picUrl: String,
    val status: Int,
    val title: String,
    val totalFee: Int
)
