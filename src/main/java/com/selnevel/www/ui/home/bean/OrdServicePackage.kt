/*
 * Holds a service-package order record whose fields can be read from anywhere but assigned only
 * inside the class. Each property is nullable and starts as null. Timestamps are Long, identifiers
 * and states are Int, and names, phones and text are String.
 */
package com.selnevel.www.ui.home.bean

/**
 * The class has only the implicit no-argument constructor and no methods, so no code here ever
 * assigns these fields and they stay null unless set through the private setters.
 */
class OrdServicePackage {
    var amount: Int? = null
        private set
    var batchNo: String? = null
        private set
    var birthdayDate: Long? = null
        private set
    var brandId: Int? = null
        private set
    var brandName: String? = null
        private set
    var buyType: Int? = null
        private set
    var createDate: Long? = null
        private set
    /**
     * days and itemCount are kept as String while amount and payAmount are Int, so any arithmetic
     * mixing them needs an explicit conversion.
     */
    var days: String? = null
        private set
    var department: String? = null
        private set
    var doctorId: Int? = null
        private set
    var doctorName: String? = null
        private set
    var doctorPhone: String? = null
        private set
    var effectiveState: Int? = null
        private set
    var hospitalName: String? = null
        private set
    var introduction: String? = null
        private set
    var itemCount: String? = null
        private set
    var name: String? = null
        private set
    var operId: Int? = null
        private set
    var payAmount: Int? = null
        private set
    var payDate: Long? = null
        private set
    var payHosId: Int? = null
        private set
    var payState: Int? = null
        private set
    var refundDate: Long? = null
        private set
    var refundReason: String? = null
        private set
    var remark: String? = null
        private set
    var servicePackageId: Int? = null
        private set
    var servicePackageOrdId: Int? = null
        private set
    var state: Int? = null
        private set
    var updateDate: Long? = null
        private set
    var userId: Int? = null
        private set
    var userName: String? = null
        private set
    var userPhone: String? = null
        private set
    var userSex: Int? = null
        private set
}
