/*
 * Detail of a bought service package: the buyer, the amount, its items, and the pay, create and
 * refund timestamps.
 */
package com.selnevel.www.ui.home.bean

import com.selnevel.www.ui.mine.bean.UserBean
import com.selnevel.www.ui.prescription.bean.ServicePackageItem

/**
 * Only user is var, nullable and null by default, so it can be set after construction; items is a
 * MutableList, so its contents can change even though the reference cannot.
 */
data class ServicePackageDetailBean(

    val accountId: String,
    val batchNo: String,
    val amount: String,
    val days: String,
    val state: Int,
    val brandId: String,
    val name: String,
    val items: MutableList<ServicePackageItem>,
    val payDate: Long,
    val createDate: Long,
    val refundDate: Long,
    val refundReason: String,
    val servicePackageId: String,
    val servicePackageOrdId: String,
    val userName: String,
    val userPhone: String,
    val userSex: Int,
    var user: UserBean? = null
)
