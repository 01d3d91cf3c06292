package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * 上传外部处方参数的bean
 */
data class ParameterBean(
    val createDate: Long,
    val doneDate: Long,//完成日期
    val medicalPayHosId: String,//医保
    val brandId: String,//厂家品牌
    val offLineContactStaffs: String,
    val onLineContactStaffs: String,
    val parameterId: String,
    val parameterSupplementId: String,
    val prodSourceHosId: String,//项目来源医院
    val prodSourceHosName: String,
    val prodSourceType: String,//来源类型  1中药2西药3项目
    val remark: String
):Serializable
