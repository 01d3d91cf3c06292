package com.selnevel.www.ui.prescription.bean

/**
 * @Description 单位
 */
data class ProdUnitBean(val codeKey: String,
                        val codeType: String,
                        val codeValue: String,
                        val codeValueEn: String,
                        val createDate: String,
                        val dataDesc: String,
                        val doneCode: String,
                        val doneDate: String,
                        val hosId: String,
                        val operId: String,
                        val phoneticCode: String,
                        val relType: String,
                        val remark: String,
                        val sortId: String,
                        val state: String,
                        val staticDataId: String,
                        var isSelect: Boolean)
