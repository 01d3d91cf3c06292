/*
 * Groups an amount string, a total record count and a list of ResultData entries.
 */
package com.selnevel.www.ui.mine.bean

data class IncomeDetailList(
    val amount: String,
    val iTotalRecords: Int,
    val resultData: List<ResultData>
)
