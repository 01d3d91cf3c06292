package com.selnevel.www.ui.chat.rong

import android.content.Context
import com.selnevel.www.ui.chat.bean.CustomConversationList

/**
 * Passes a selected conversation's data to a Context.
 */
interface SendActivityData {
    fun sendData(activity: Context, conversationInfo: CustomConversationList)
}
