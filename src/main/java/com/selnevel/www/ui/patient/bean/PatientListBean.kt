package com.selnevel.www.ui.patient.bean

import java.io.Serializable

/**
 * Serializable, so every field must stay serializable; isSelected is mutable selection state, and
 * ordState defaults to "0" when omitted.
 */
data class PatientListBean(
    val nickName:String,//姓名
   val age:String,//年纪
    val phone:String,//电话
    val billId:String,//账单id
    val birthdayDate:String,//出生日期
   val brandId:String,//品牌id
    val brandName:String,//品牌名称
    val createDate:String,//创建时间
    val userId:String,//用户id
    val userName:String,
    val headImageUrl:String,//头像
    val headUrl:String,//头像
    val ryUserId:String,
    val ryGroupId:String,
    val inquiryOrdId:String,//问诊订单id
    val ordState:String = "0",//订单状态
    val userSex:String,//性别
    val createState:Int,//提交状态
    var isSelected:Boolean = false//是否选中
): Serializable
