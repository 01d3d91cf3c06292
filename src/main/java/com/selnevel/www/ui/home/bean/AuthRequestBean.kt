/*
 * Carries a flat set of profile, location, department, certificate-image and status fields as one
 * mutable object with no behaviour of its own. Every property is a nullable String that defaults
 * to null, so an instance can be created empty and filled in piecemeal. Dates, ids, codes and
 * flags are all kept as text, which leaves any parsing to callers.
 */
package com.selnevel.www.ui.home.bean

/**
 * This is a plain class rather than a data class, so equality is by reference and there is no
 * generated copy or field-listing toString.
 */
class AuthRequestBean(
    var auditRemark: String? = null,
    var bindingMechanism: String? = null,
    var birthday: String? = null,
    var cityCode: String? = null,
    var cityName: String? = null,
    var contactPhone: String? = null,
    var createDate: String? = null,
    var department: String? = null,
    var districtCode: String? = null,
    var districtName: String? = null,
    var doneDate: String? = null,
    var firstDepartmentId: String? = null,
    var firstDepartmentName: String? = null,
    var firstDoctorCertificateImgUrl: String? = null,
    var firstDoctorLicenseImgUrl: String? = null,
    var firstDqcImgUrl: String? = null,
    var goodAt: String? = null,
    var headImgUrl: String? = null,
    var id: String? = null,
    var idCard: String? = null,
    var introduction: String? = null,
    var isDel: String? = null,
    var medicalInstitution: String? = null,
    var name: String? = null,
    var operId: String? = null,
    var pass: String? = null,
    var phone: String? = null,
    var provinceCode: String? = null,
    var provinceName: String? = null,
    var secondDepartmentId: String? = null,
    var secondDepartmentName: String? = null,
    var secondDoctorCertificateImgUrl: String? = null,
    var secondDoctorLicenseImgUrl: String? = null,
    var secondDqcImgUrl: String? = null,
    var sex: String? = null,
    var sortNum: String? = null,
    var state: String? = null,
    var status: String? = null,
    var stopEnableReason: String? = null,
    var title: String? = null
)
