/*
 * Immutable holder tying a doctor and brand to a QR code URL.
 */
package com.selnevel.www.ui.home.bean

data class PatientQrCodeBean(
    val brandName: String,
    val doctorId: String,
    val qrcodeUrl: String
)
