/*
 * Mutable Serializable holder whose fields are mostly nullable strings defaulting to null; only
 * the fee, flag and time start non-null.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

class ChineseMedicineBean : Serializable {
    var leadId: String? = null
    var preCardOrdId: String? = null
    var prescriptionType: String? = null
    var serviceFee = 0f
    var inquiryOrdId: String? = null
    var prescriptionOrdId: String? = null
    var userId: String? = null
    var dayNum: String? = null
    var frequency: String? = null
    var amount: String? = null
    var usageType: String? = null
    var remark: String? = null
    var payType: String? = null
    var brandId: String? = null
    var prodSourceHosId: String? = null
    var isSend: String? = null
    var decoctionFee: String? = null
    /**
     * Starts as "0", so unlike its neighbours it is never null.
     */
    var decoctionFlag: String = "0"
    var hosId: String? = null
    var chineseMedicineName: String? = null
    val time: String = "2020-8-25"
    /**
     * Java serialization of the bean fails unless this list and its elements are Serializable too.
     */
    var ordMobileTcmFeeDetailDtoList: List<OrdMobileTcmFeeDetailDto>? = null
}
