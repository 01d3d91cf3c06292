/*
 * Holds one bank card record linked to a doctor; every field is non-null and fixed at
 * construction.
 */
package com.selnevel.www.ui.mine.bean

import java.io.Serializable

/**
 * It can be Java-serialized because every property is a String, Long or Int.
 */
data class SecAppDoctorBankCard (
    val bankCardAccountId: String,
    val bankCardAccountName: String,
    val bankCardNo: String,
    val bankCardPhone: String,
    val bankName: String,
    val bankOutlets: String,
    val createDate: Long,
    val doctorBankCardId: Int,
    val doctorId: Int,
    val doctorName: String,
    val doctorPhone: String,
    val doneDate: Long,
    val logoCode: String,
    val logoUrl: String,
    val state: Int
) : Serializable
