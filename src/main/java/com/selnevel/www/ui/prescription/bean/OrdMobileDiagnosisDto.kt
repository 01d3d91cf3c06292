package com.selnevel.www.ui.prescription.bean

import com.selnevel.www.ui.mine.bean.PatientData
import java.io.Serializable

/**
 * 诊断数据
 */
data class OrdMobileDiagnosisDto(
        val buyType: String,
        val brandId: String,
        val diagnoseId: String,
        val inquiryOrdCreateDate: Long,
        val medicalCreateDate: Long,
        val doctorId: String,
        val inquiryOrdId: String,
        val preDiagnosis: String,
        val treatmentAdvice: String,
        val userId: String,
        val userName: String,
        val preDiagnosis2: List<DiagnosisBean>,
        var usrUserReqDto: PatientData
) : Serializable
