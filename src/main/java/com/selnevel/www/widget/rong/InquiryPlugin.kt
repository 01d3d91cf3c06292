/*
 * Adds an extension-panel button that calls inquiryClick on the host fragment when tapped inside a
 * CustomConversationFragment. Its icon and title are fixed resources.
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

class InquiryPlugin : IPluginModule {

    override fun onClick(currentFragment: Fragment?, extension: RongExtension?, index: Int) {
        // Taps from any other fragment type do nothing.
        if (currentFragment is CustomConversationFragment) {
            currentFragment.inquiryClick()
        }
    }

    override fun obtainDrawable(conetxt: Context): Drawable {
        return conetxt.resources.getDrawable(R.mipmap.ic_im_asker)
    }

    /**
     * No activity is started here, so results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun obtainTitle(context: Context?) = "发问诊单"
}
