/*
 * Immutable record of one past doctor-advice entry, holding patient fields, an order state, a
 * creation timestamp and several diagnoses.
 */
package com.selnevel.www.ui.prescription.bean

import com.selnevel.www.ui.mine.bean.PatientData

data class DoctorAdviseHistoryBean(
    val userName: String,
    val ordState: Int,
    val userSex: String,
    val userAge: String,
    val inquiryOrdId: String,
    val medicalCreateDate: Long,
    val usrUserReqDto: PatientData,
    val preDiagnosis2:List<DiagnosisBean>)//诊断（多个）
