/*
 * Holds one record as non-nullable text fields, with no behaviour beyond what a Kotlin data class
 * generates.
 */
package com.selnevel.www.ui.prescription.bean

/**
 * Equality, hashCode and copy use every property, and each one must be supplied to construct it.
 * Prices, dates and counts are strings, so callers parse them before arithmetic or ordering.
 */
data class TreatProdSearchBean(
    val allowDiscount: String,
    val baseProjectId: String,
    val brandId: String,
    val classifyId: String,
    val classifyName: String,
    val costPrice: String,
    val createDate: String,
    val doneCode: String,
    val doneDate: String,
    val duration: String,
    val effectDate: String,
    val expireDate: String,
    val hosId: String,
    val hospitalId: String,
    val ljhyCode: String,
    val matchFlag: String,
    val medicalProjectNo: String,
    val operId: String,
    val phoneticCode: String,
    val projectDesc: String,
    val projectId: String,
    val projectName: String,
    val projectNamePinYinCode: String,
    val projectType: String,
    val projectUnit: String,
    val remark: String,
    val retailPrice: String,
    val state: String,
    val suppliesNum: String
)
