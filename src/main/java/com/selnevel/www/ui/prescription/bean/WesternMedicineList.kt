package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * 西药、中成药、协定处方 返回实体
 * */
data class WesternMedicineList(
    val barCode: String,
    val costPrice: String,
    val createDate: String,
    val doneCode: String,
    val doneDate: String,
    val dosageForm: String,
    val doseNum: String,
    val doseUnit: String,
    val englishName: String,
    val formNum: String,
    val allowDiscount: String,
    val formUnit: String,//制剂单位
    val frequency: String,
    val genericName: String,
    val hasSpecUsage: String,
    val hosId: String,
    val hospitalId: String,
    val instructionsTxt: String,
    val isBig: String,
    val isSkinTest: String,
    val isSplit: String,
    val ljhyCode: String,
    val manufacturer: String,
    val matchFlag: String,
    val medicalCodeType: String,
    val medicalProdNo: String,
    val oneCatalog: String,
    val operId: String,
    val phoneticCode: String,
    val printType: String,
    val prodGenericName: String,
    val prodId: String,
    val prodName: String,//药品名称
    val prodSpec: String,
    val prodType: String,
    val prodUnit: String,
    val purchasePrice: String,
    val remark: String,
    val retailPrice: String,
    var singleDose: String,
    val singleUnit: String,
    val splitNum: String,
    val splitPrice: String,
    val splitUnit: String,
    val state: String,
    val stockWarning: String,
    val supplierId: String,
    val usageType: String
): Serializable
