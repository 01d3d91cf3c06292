/*
 * Holds one doctor's advice record as a data class: patient details, diagnosis, medicine, test and
 * examination sections, stamps, audit and closing flags, and the total price.
 */
package com.selnevel.www.ui.prescription.bean

import com.selnevel.www.ui.mine.bean.PatientData

import java.io.Serializable

/**
 * Implements Serializable, so Java serialization of this record also requires every nested DTO
 * type it holds to be serializable.
 */
data class DoctorAdviseDetailBean(
    val isCloseInquiryOrd: String,//是否关闭问诊单
    var payType: String? = null,
    var preCardOrdId: String,
    val createState: String,
    val userName: String,//姓名
    val secAddress: String,//配送地址
    val auditState: Int,
    val downReason: String,//驳回理由
    val doctorStamp: String,//医生印章
    val pharmacistStamp: String,//药剂印章
    val ordMobileDiagnosisDto: DiagnosisSubmitBean,//诊断
    val ordTcmResDto: OrdTcmPrescriptionResDto,//中成
    val ordWmResDto: OrdWmPrescriptionResDto,//西药
    val ordCheckResDto: OrdCheckAdviceResDto,//检验
    val ordProjectResDto: OrdMobileProjectResDto, //检查
    val ordInspectResDto: OrdMobileInspectResDto, //检查结果
    val usrPatientDetail: UsrPatientDetail,
    val ordMobilePreCard: OrdMobilePreCard,
    val ordInquiryResDto: OrdInquiryResDto,
    val prodSourceHospital: ProdSourceHospital,
    val usrUserReqDto: PatientData,//患者信息
    val totalPrice: String,//总计
) : Serializable
