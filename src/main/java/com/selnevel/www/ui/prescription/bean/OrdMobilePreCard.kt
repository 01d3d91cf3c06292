/*
 * Serializable record of one card order with ids, state strings and two Long timestamps; only
 * preCardOrdId and processState can be reassigned after construction.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

data class OrdMobilePreCard(
    var preCardOrdId: String,
    val doctorId: String,
    val inquiryOrdId: String,
    val payType: String,
    val ordState: String,
    val createState: String,
    val state: String,
    val createDate: Long,
    val doneDate: Long,
    var processState: Int,
    val brandId: String
): Serializable {

}
