package com.selnevel.www.ui.prescription.bean

import android.widget.TextView

import com.selnevel.www.ui.mine.bean.PatientData

import java.io.Serializable

/**
 * <p>
 * @Description:   诊疗结果提交信息
 * </p>
 *
 */
data class DiagnosisSubmitBean(
    var diagnosisType: Int =0,
    var createState: Int = 0,
    var buyType: String= "0",
    var brandId: String="0",
    val diagnoseId: String? = null,
    val inquiryOrdCreateDate: Long = 0L,
    val medicalCreateDate: Long = 0L,
    var doctorId: String = "",
    var doctorName: String = "",
    var inquiryOrdId: String = "",
    val preDiagnosis: String = "",
    var treatmentAdvice: String = "",
    var userId: String = "",
    var userName: String = "",
    var preDiagnosis2: ArrayList<DiagnosisBean>? = null,
    var usrUserReqDto: PatientData? = null,
    var ordState: String? = null,
    var leadId: String="",
    var mSelf: String = "1",
    var prescriptionAuth: String = "0",
    var userSex: String = "0", // 性别
    var age:String="",  // 年龄
    var enclosure: String = "", // 附件
    var description: String="",
    @Transient var txtAddDiagnosisBean: TextView? = null
):Serializable{

}
