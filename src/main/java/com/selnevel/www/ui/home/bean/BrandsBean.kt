/*
 * Immutable brand record whose fields are all required and non-null, though remark is typed Any.
 */
package com.selnevel.www.ui.home.bean

data class BrandsBean(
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
