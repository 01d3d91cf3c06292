/*
 * Holds one fee line of a prescription order as an immutable, Java-serializable value.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * Quantity is kept as text, while the price is an integer.
 */
data class OrdMobileFeeDetailDto(
    val amount: String, // 数量
    val feeName: String, // 项目名称
    val itemId: String, // 费用明细id
    val prescriptionOrdId: String, // 订单id
    val prescriptionType: String, // 处方类型
    val totalPrice: Int // 金额
) : Serializable {
}
