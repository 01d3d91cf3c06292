/*
 * Adds an entry to the conversation extension panel with a fixed icon and title. A click is passed
 * to the hosting fragment's call method, but only when that fragment is a
 * CustomConversationFragment.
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

class CallPlugin : IPluginModule {
    /**
     * This plugin starts no activity itself, so no result comes back for it to handle.
     */
    override fun onActivityResult(p0: Int, p1: Int, p2: Intent?) {

    }

    override fun onClick(fragment: Fragment?, extension: RongExtension?, position: Int) {
        // Clicks from any other fragment type are ignored. Hosting the panel elsewhere makes this
        // entry do nothing.
        if (fragment is CustomConversationFragment) {
            fragment.call()
        }
    }

    override fun obtainDrawable(conetxt: Context): Drawable {
        return conetxt.resources.getDrawable(R.mipmap.ic_rong_call_service)
    }

    override fun obtainTitle(context: Context?): String {
        return "联系客服"
    }

}
