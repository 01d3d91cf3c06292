package com.selnevel.www.ui.patient.bean

import java.io.Serializable

/**
 * @Description: 分组
 */
data class PatientGroupBean(
    val usrGroupId:String,
    val groupName:String,
    val doctorId:String,
    val doctorName:String,
    val count:String,//人数
    var patientList:  MutableList<PatientListSearchBean>?= null,
) : Serializable
