package com.selnevel.www.ui.chat.rong

import android.os.Bundle
import androidx.navigation.NavDirections
import com.selnevel.www.R

class CustomConversationNewsFragmentDirections private constructor() {
  /**
   * All five arguments travel as strings under keys equal to the parameter names, so the
   * destination must read these exact keys.
   */
  private data class ActionFragmentChatToChatList(
    val leadId: String,
    val title: String,
    val mSelf: String,
    val prescriptionAuth: String,
    val isReturn: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_fragment_chat_to_chat_list

    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read.
        val result = Bundle()
        result.putString("leadId", this.leadId)
        result.putString("title", this.title)
        result.putString("mSelf", this.mSelf)
        result.putString("prescriptionAuth", this.prescriptionAuth)
        result.putString("isReturn", this.isReturn)
        return result
      }
  }

  companion object {
    fun actionFragmentChatToChatList(
      leadId: String,
      title: String,
      mSelf: String,
      prescriptionAuth: String,
      isReturn: String
    ): NavDirections = ActionFragmentChatToChatList(leadId, title, mSelf, prescriptionAuth, isReturn)
  }
}
