/*
 * Adds a 随访计划 (follow-up plan) entry, with icon and title, to the Rong IM conversation extension
 * panel. A tap on it asks the hosting CustomConversationFragment to send a visit.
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

class VisitPlugin:IPluginModule {

    override fun obtainDrawable(context: Context): Drawable {
        return context.resources.getDrawable(R.mipmap.ic_rong_visit)
    }

    override fun obtainTitle(context: Context?): String {
        return "随访计划"
    }

    override fun onClick(fragment: Fragment?, extension: RongExtension?, index: Int) {
        // Taps from any other fragment type, or with a null fragment, do nothing.
        if (fragment is CustomConversationFragment)
        fragment.sendVisit()
    }

    /**
     * No activity result is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
