package com.selnevel.www.ui.chat.bean

//logoCode = 银行名称缩写, bankName = 银行名称
data class CarBin(val bankName: String, val logoCode: String)
