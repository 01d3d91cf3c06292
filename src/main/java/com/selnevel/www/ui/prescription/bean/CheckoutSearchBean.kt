/*
 * Holds one immutable record of 35 read-only String properties with no logic of its own. Even
 * price, date and flag fields such as retailPrice, effectDate and isOut are kept as text, so
 * callers must parse them themselves.
 */
package com.selnevel.www.ui.prescription.bean

/**
 * Equality, hashCode, toString and copy use all 35 properties. No parameter is nullable or has a
 * default, so every call must pass a non-null String for each one, and copy is the only way to get
 * a changed instance.
 */
data class CheckoutSearchBean(
    val adviceType: String,
    val allowDiscount: String,
    val baseCheckAdviceId: String,
    val brandId: String,
    val categoryId: String,
    val checkAdviceId: String,
    val checkAdviceName: String,
    val checkAdviceNamePinYinCode: String,
    val checkAdviceUnit: String,
    val company: String,
    val companyCheckCode: String,
    val costPrice: String,
    val costTime: String,
    val createDate: String,
    val doneCode: String,
    val doneDate: String,
    val effectDate: String,
    val expireDate: String,
    val hosId: String,
    val hospitalId: String,
    val isOut: String,
    val ljhyCode: String,
    val matchFlag: String,
    val medicalProjectNo: String,
    val mergeFlag: String,
    val muterType: String,
    val operId: String,
    val phoneticCode: String,
    val projectDesc: String,
    val remark: String,
    val retailPrice: String,
    val sort: String,
    val state: String,
    val suppliesNum: String,
    val tubeColor: String
)
