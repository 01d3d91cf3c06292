/*
 * Groups one lead's name, avatar and prescription flag with that lead's list of conversations.
 */
package com.selnevel.www.ui.chat.bean

data class CustomConversationNewsList(
    val leadId: Int,
    val leadName: String,
    val leadHeadImgUrl: String,
    val prescriptionAuth: Int,
    val mySelf: Int, //默认值是0 表示该该医生对应患者本人 值是1表示该该医生对应患者家属
    val ordConversationDtoList: List<CustomConversationList>
)
