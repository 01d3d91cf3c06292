/*
 * Mutable Java-serializable holder of ids and options; every property has a default, so
 * AdviseInfo() builds an empty instance.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * Serialization throws NotSerializableException if mDiagnosisSubmitBean is set and
 * DiagnosisSubmitBean isn't Serializable.
 */
data class AdviseInfo(
    var brandId: String? = null,
    var userId: String? = null,
    var targetId: String? = null,
    var inquiryOrdId: String? = null,
    var preCardOrdId: String? = null,
    var prodSourceHosId: String? = null,
    var prescriptionOrdId: String? = null,
    var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null,
    var isTemplate: Int = 0,
    var prodSourceHosName: String?=null,
    var prodSourceType:String?=null,
) : Serializable
