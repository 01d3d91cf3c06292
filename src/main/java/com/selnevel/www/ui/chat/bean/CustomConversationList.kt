package com.selnevel.www.ui.chat.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills targetId from the JSON key "ryGroupId", not "targetId". Every parameter has a
 * default, so Kotlin also generates a no-argument constructor, and keys missing from the JSON keep
 * these defaults. Implementing Serializable lets the whole row be stored in an Intent or Bundle.
 */
data class CustomConversationList(
    val age: String? = null,// 年龄
    val brandId: String? = null,//商户id
    val brandName: String? = null,//商户名称
    val buyType: Int = 0,//0-来自本站 1-来自其他商家
    val conversationTitle: String? = null,
    val lastestMessage: String? = null, //最后一条消息 content
    val lastestMessageId: String? = null,
    val objectName: String? = null,
    val orderNum: Int = 0,//订单号
    val orderTime: Long = 0L,
    val patientHeadUrl: String? = null,// 头像
    val patientName: String? = null,
    val patientUserAccountId: Int = 0,
    var payOrderId: String? = null,// 订单id
    val receivedTime: Long = 0L,
    val senderUserId: String? = null,
    val sentTime: Long = 0L,
    val sex: String = "1",// 0-女，1-男
    var state: Int = 0,//0：已授权 1：未授权
    var payState: Int = 0,//0：未支付。1：已支付
    var needAuth: Int = 0,//0-不需要授权 1-需要授权 授权了之后变为0  2-不需要授权
    // 参数 聊天室id
    @SerializedName("ryGroupId")
    val targetId: String = "0",
    val unreadMessageCount: String? = null,
    val userId: String = "0",
    var leadId: String = "0",//当前商户的线索id
    var mSelf: String = "1",//模型 -1好友 0交予自己 1是指派给staffId 0
    var prescriptionAuth: String = "0",//开权限
    var senderName: String = "",// 发送人名称
    var createState: Int = 0,//0-未创建（咨询中） ，1-已创建
    val ryUserId: String? = null//融云ID

) : Serializable
