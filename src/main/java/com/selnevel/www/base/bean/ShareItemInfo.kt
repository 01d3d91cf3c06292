/*
 * Immutable share entry: a title, a resource id and an integer type.
 */
package com.selnevel.www.base.bean

data class ShareItemInfo(
    val shareTitle: String,
    val shareRes: Int,
    val shareType: Int
)
