/*
 * Immutable pair of a unique id and a doctor qualification card string.
 */
package com.selnevel.www.ui.prescription.bean

data class AdviseSignBean(
    val uniqueId: String,
    val doctorQualificationCard: String
)
