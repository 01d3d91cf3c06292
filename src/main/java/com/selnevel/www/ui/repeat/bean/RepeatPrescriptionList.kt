package com.selnevel.www.ui.repeat.bean

import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean

/**
 * 复诊处方列表数据
 */
data class RepeatPrescriptionList(
    val accountId: String,
    val adversReactionInstructions: String,
    val adversReactionState: String,
    val allergyInstructions: String,
    val allergyState: String,
    val billId: String,
    val birthdayDate: String,
    val brandId: String,
    val buyType: Int,
    val createDate: Long,
    val diagnosisDate: Long,
    val diagnosisMechanism: String,
    val department: String,
    val diseaseNames: String,
    val doctorId: String,
    val doneDate: String,
    val headImgUrl: String,
    val illnessTime: String,
    val inquiryOrdId: String,
    val lastProdNames: String,
    val lastProdPicUrls: String,
    val name: String,
    val ordState: Int,
    val invalidState: Int,
    val payDate: String,
    val payHosId: String,
    val payHospitalName: String,
    val payState: Int,
    val prescriptionDate: String,
    val prescriptionState: Int,
    val price: String,
    val refundDate: String,
    val remark: String,
    val repeatApplyNo: String,
    val repeatApplyOrdId: String,
    val state: String,
    val title: String,
    val userAge: String,
    val userId: String,
    val userName: String,
    val ryUserId: String,
    val ryGroupId: String,
    val userSex: String,
    val pageDto: DoctorAdviseDetailBean
)
