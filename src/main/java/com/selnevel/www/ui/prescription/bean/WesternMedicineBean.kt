/*
 * Serializable data holder for one western-medicine prescription order, with nullable string
 * fields for order, hospital, user, dosage, delivery and payment details plus a list of fee detail
 * entries; being Serializable, a whole instance can be stored as one Bundle or Intent extra.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

class WesternMedicineBean : Serializable {
    var prescriptionOrdId: String? = null    //处方单号
    var prodSourceHosId: String? = null    //药品来源医院id

    var preCardOrdId: String? = null    //预问诊单号
    val hosId: String? = null         //医院id
    var brandId: String? = null        //brandId
    var userId: String? = null        //用户id
    var leadId: String? = null        //leadid
    var inquiryOrdId: String? = null       // 问诊单号
    var prescriptionType: String? = null    //处方类型
    var usageType: String? = null        //用法类型
    var frequency: String? = null    //服药频率
    var dayNum: String? = null    // 天数
    var amount: String? = null    // 总量
    /**
     * Non-null and defaults to "1", so reading it never needs a null check, unlike the other
     * string fields.
     */
    var decoctionFlag: String = "1"    // 中草药是否煎制
    var decoctionFee: String? =null    //煎制费
    var isSend: String? = null    //发货方式
    var remark: String? = null    //备注
    var payType: String? = null    //付款方式
    var ordMobileWmFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>?=null


}
