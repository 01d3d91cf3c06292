/*
 * Holds one immutable record of identity, contact, location, image URL, and numeric status fields,
 * with no behaviour of its own beyond what a Kotlin data class generates.
 */
package com.selnevel.www.ui.mine.bean

import java.io.Serializable

/**
 * Every property is a non-null val, so Kotlin callers must pass all of them at construction. The
 * data class derives equals, hashCode, toString and copy from all these properties. Implementing
 * Serializable allows an instance to be written with Java serialization.
 */
data class SrcUser(
    val auditRemark: String,
    val type: Int,
    val bindingMechanism: String,
    val birthday: String,
    val brandId: String,
    val cityCode: String,
    val cityName: String,
    val contactPhone: String,
    val createDate: Long,
    val department: String,
    val districtCode: String,
    val districtName: String,
    val doneCode: String,
    val doneDate: String,
    val firstDepartmentId: String,
    val firstDoctorCertificateImgUrl: String,
    val firstDoctorLicenseImgUrl: String,
    val firstDqcImgUrl: String,
    val goodAt: String,
    val headImgUrl: String,
    val hosId: String,
    val hospitalId: String,
    val id: Int,
    val idCard: String,
    val introduction: String,
    val isDel: Int,
    val medicalInstitution: String,
    val name: String,
    val operId: String,
    val pass: String,
    val phone: String,
    val provinceCode: String,
    val provinceName: String,
    val secondDepartmentId: String,
    val secondDoctorCertificateImgUrl: String,
    val secondDoctorLicenseImgUrl: String,
    val secondDqcImgUrl: String,
    val sex: String,
    val sortNum: String,
    val state: Int,
    val status: Int,
    val stopEnableReason: String,
    val title: String
) : Serializable
