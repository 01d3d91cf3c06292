package com.selnevel.www.ui.team.bean

import java.io.Serializable

/**
 * The list screen reads status, not state, for its review label and delete rule; prescriptionAuth
 * codes outside 1 to 3 show blank.
 */
data class DoctorHelperList(
    /*申请类型*/
    val applyType: String,
    /*助理申请id*/
    val assistantApplyId: String,
    /*助理id*/
    val assistantId: String,
    /*创建时间*/
    val createDate: Long,
    /*申请完成时间*/
    val doneDate: Long,
    /*资质证明附件*/
    val enclosure: String,
    /*是否申请助理*/
    val isAppDoctor: String,
    /*备注说明*/
    val lastRemark: String,
    /*团队长医生Id*/
    val leadId: String,
    /*团队长医生名称*/
    val leadName: String,
    val leadPhone: String,
    /*执业医院名称*/
    val medicalInstitution: String,
    /*名字*/
    val name: String,
    /*操作人ID*/
    val operId: String,
    /*操作人*/
    val operatorName: String,
    /*联系方式*/
    val phone: String,
    /*开方权限(1、无处方权 2、开方需审核 3、开方无需审核)*/
    val prescriptionAuth: Int,
    /*申请状态*/
    val state: Int,
    /*审核状态（0、1 审核中 2、未通过 3、已通过）*/
    val status: Int,
    /*执业证书职务*/
    val title: String
) : Serializable
