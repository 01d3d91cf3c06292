/*
 * Holds one past case: patient, doctor, hospital and brand, plus the diagnosis, medical advice and
 * condition text.
 */
package com.selnevel.www.ui.chat.bean

import com.selnevel.www.ui.prescription.bean.DiagnosisBean

 data class HistoricalCasesBean (
        val brandId:String,
        val brandName:String,
        val buyType:String,
        val diagnoseId:String,
        val doctorId:String,
        val hosId:String,
        val hospitalName:String,
        val inquiryOrdCreateDate:Long,
        val inquiryOrdId:String,
        val medicalCreateDate:String,
        val preDiagnosis:String,
        val preDiagnosis2:List<DiagnosisBean>,
    /**
     * 医嘱
     */
        val treatmentAdvice: String,
        /***
         * 病情现状
         */
        val description:String,
        val userId: String,
        val userName: String
)
