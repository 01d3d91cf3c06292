package com.selnevel.www.ui.prescription.bean

import java.io.Serializable
import java.util.ArrayList

/*
* 开具处方提交处方——检测及提交结果
* */
data class OrdCheckAdviceResDto(
    val ordCheckFeeResDtoList: ArrayList<OrdCheckResDto>
) :Serializable
