/*
 * Immutable value holder for three non-null strings, compared by value.
 */
package com.selnevel.www.ui.prescription.bean

data class CertificateInfo(
        val openId: String,
        val clientId: String,
        val phoneNum: String
)
