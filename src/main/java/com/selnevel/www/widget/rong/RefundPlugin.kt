/*
 * Adds a refund entry with a fixed icon and title to the chat extension's plugin panel. A tap
 * calls refund on the hosting conversation fragment only when it is a CustomConversationFragment;
 * in any other host nothing happens.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

import androidx.fragment.app.Fragment

import com.selnevel.www.R
import com.selnevel.www.ui.chat.rong.CustomConversationFragment

import io.rong.imkit.conversation.extension.RongExtension
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule

class RefundPlugin:IPluginModule {
    override fun obtainDrawable(conetxt: Context): Drawable {
        return conetxt.resources.getDrawable(R.mipmap.ic_chat_refund)
    }

    override fun obtainTitle(context: Context?): String {
        return "退款"
    }

    override fun onClick(fragment: Fragment?, extension: RongExtension?, pluginIndex: Int) {
        // The type check also rules out a null fragment, since is fails on null.
        if (fragment is CustomConversationFragment){
            fragment.refund()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
