/*
 * Holds one search result record for an inspect advice as an immutable value, with every scalar
 * field kept as text and its parts carried as a list of Part.
 */
package com.selnevel.www.ui.prescription.bean

/**
 * Prices, dates and flags stay non-null Strings, so callers must parse them before arithmetic or
 * comparison; equality and copy cover all constructor properties.
 */
data class InspectSearchBean(
    val allowDiscount: String,
    val bsInspectAdviceId: String,
    val categoryId: String,
    val costPrice: String,
    val createDate: String,
    val discountPrice: String,
    val doneCode: String,
    val doneDate: String,
    val hospitalId: String,
    val inspectAdviceId: String,
    val inspectAdviceName: String,
    val isMultiDiscount: String,
    val ljhyCode: String,
    val medicalProjectNo: String,
    val operId: String,
    val partNum: String,
    val parts: List<Part>,
    val phoneticCode: String,
    val remark: String,
    val retailPrice: String,
    val state: String,
    val unit: String
)
