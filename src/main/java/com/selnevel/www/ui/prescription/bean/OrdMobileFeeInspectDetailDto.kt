package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * Fee detail plus partNames; amount stays text while totalPrice is an Int.
 */
data class OrdMobileFeeInspectDetailDto(
    val amount: String, // 数量
    val feeName: String, // 项目名称
    val itemId: String, // 费用明细id
    val partNames: String, // 部位
    val prescriptionOrdId: String, // 订单id
    val prescriptionType: String, // 处方类型
    val totalPrice: Int // 金额
) : Serializable {
}
