/*
 * Holds one patient's fields as nullable strings. Because the class is Serializable, an instance
 * can travel in an Intent extra or a Bundle between screens.
 */
package com.selnevel.www.ui.mine.bean

import java.io.Serializable

/** A patient as the prescription and inquiry screens send and show it; billId is the phone. */
class PatientData : Serializable {
    var brandId: String? = null
    var userId: String? = null
    var userName: String? = null
    var userSex: String? = null
    var age: String? = null
    var year: String? = null
    var month: String? = null
    var day: String? = null
    var billId: String? = null
    var targetId: String? = null
}
