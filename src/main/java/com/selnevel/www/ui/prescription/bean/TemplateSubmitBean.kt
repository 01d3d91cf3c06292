package com.selnevel.www.ui.prescription.bean

/**
 * 日常处方模板
 */
data class TemplateSubmitBean(
    val prodId: String,            //药品ID
    val singleDose: String,        //单次剂量
    val doseUnit: String,          //剂量单位
    val usageType: String,         //服药方式
    val frequency: String,         //服用频率
    val dayNum: String,            //疗程天数
    val prodNum: String,           //药品数量
    val prodUnit: String,          //药品单位
    val remark: String = "",        //安排备注
    val prodSourceType: String = "1" //药品来源类型
)
