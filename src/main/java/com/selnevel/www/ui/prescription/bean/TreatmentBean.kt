package com.selnevel.www.ui.prescription.bean

import android.widget.EditText
import android.widget.TextView

/**
 *诊疗
 * */
data class TreatmentBean(var name:String, //名称
                         var number:String="", //数量
                         var unit:String="", //单位
                         var edtNumber: EditText?=null,
                         var tvUnit: TextView?=null,
                         var repeat:Int=0
                         )
