/*
 * Serializable record of one order line with amount, prices, unit and part names, where every
 * field, numeric ones included, is a non-null String.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

data class OrdMobileInspectPart(
    val amount: String,
    val brandId: String,
    val costPrice: String,
    val feeName: String,
    val hospitalId: String,
    val inquiryOrdId: String,
    val partNames: String,
    val prescriptionOrdId: String,
    val sort: String,
    val state: String,
    val totalCostPrice: String,
    val totalPrice: String,
    val unit: String
): Serializable
