package com.selnevel.www.ui.prescription.bean

/**
 * @description: 处方报价bean
 */
data class PriceBean(val medicalFee:String,val freightFee:String,val totalPrice:String)
