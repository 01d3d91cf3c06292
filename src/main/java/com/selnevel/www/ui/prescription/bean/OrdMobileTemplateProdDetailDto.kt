/*
 * Carries one product line of an order template as plain data, with prices, doses and counts all
 * held as Strings rather than numbers, and is Serializable so it can go through Java
 * serialization.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * Only remark has a default (empty), so every other field must be given when building an instance.
 */
data class OrdMobileTemplateProdDetailDto(
    val amount: String,
    val dayNum: String,
    val doseUnit: String,
    val frequency: String,
    val genericName: String,
    val isSplit: String,
    val ljhyCode: String,
    val prodId: String,
    val prodName: String,
    val prodPrice: String,
    val prodSpec: String,
    val prodType: String,
    val prodUnit: String,
    val singleDose: String,
    val splitPrice: String,
    val splitUnit: String,
    val supplier: String,
    val unit: String,
    val usageType: String,
    val remark: String = ""
) : Serializable
