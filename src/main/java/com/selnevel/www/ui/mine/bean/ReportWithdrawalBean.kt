/*
 * Pairs a bank name with a logo URL, and equality compares both values.
 */
package com.selnevel.www.ui.mine.bean

data class ReportWithdrawalBean(
    val bankName: String,
    val logoUrl: String
)
