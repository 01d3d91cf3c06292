/*
 * Immutable record of a sale brand, with create and done timestamps stored as Long values and an
 * integer state.
 */
package com.selnevel.www.ui.home.bean

/**
 * remark is typed Any, so callers must check its type before using it.
 */
data class SaleBrandBean(
    val brandCode: String,
    val brandDesc: String,
    val brandId: Int,
    val brandName: String,
    val createDate: Long,
    val doneCode: Int,
    val doneDate: Long,
    val hosId: Int,
    val operId: Int,
    val remark: Any,
    val state: Int
)
