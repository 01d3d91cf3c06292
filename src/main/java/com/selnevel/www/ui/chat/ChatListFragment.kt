/*
 * Shows a conversation list inside a toolbar screen, driven by five string arguments read through
 * ChatListFragmentArgs. initView copies leadId, mSelf and prescriptionAuth into fields and passes
 * them to a CustomConversationListFragment placed in container_chat_list, while the title argument
 * feeds the toolbar. The isReturn argument controls two things: isHintBack is true only for "0",
 * and while this fragment is resumed the global MyApplication.isReturn is true only for "1". The
 * toolbar back icon does not navigate; it posts "back" on the "back_chat_list" bus channel
 * instead.
 */
package com.selnevel.www.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiFragment
import com.selnevel.www.ui.chat.rong.CustomConversationListFragment

class ChatListFragment : BaseUiFragment() {

    private var mSelf: String? = null
    private var prescriptionAuth: String? = null
    private var leadId: String? = null

    private val args by this.navArgs<ChatListFragmentArgs>()

    companion object {
        // With the defaults, a caller passing only leadId and title gets isReturn "1", so
        // isHintBack is false and MyApplication.isReturn becomes true on resume.
        fun newInstance(leadId: String, title: String, mSelf: String = "1",
                        prescriptionAuth: String = "1", isReturn: String = "1"
        ): Fragment = ChatListFragment().apply {
            arguments = Bundle().apply {
                // ChatListFragmentArgs refuses a null under any key, so every value is non-null.
                putSerializable("leadId", leadId)
                putSerializable("title", title)
                putSerializable("mSelf", mSelf)
                putSerializable("prescriptionAuth", prescriptionAuth)
                putSerializable("isReturn", isReturn)
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        leadId = args.leadId
        mSelf = args.mSelf
        prescriptionAuth = args.prescriptionAuth
        // Using replace rather than add leaves a single child in the container if initView runs
        // again for a recreated view.
        this.childFragmentManager.beginTransaction()
                .replace(R.id.container_chat_list, CustomConversationListFragment.newInstance(leadId, mSelf, prescriptionAuth))
                .commit()
    }

    override fun initListener() {
        super.initListener()
        // view!! relies on initListener running while the view exists. The click only posts to the
        // bus, so whatever observes "back_chat_list" decides what back does.
        view!!.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            LiveEventBus.get().with("back_chat_list").postValue("back")
        }
    }

    override fun getToolbarTitle(): String {
        return args.title
    }

    override fun attachChildLayoutRes(): Int = R.layout.fragment_chat_list
    override fun getToolbarBgColor(): Int = R.color.white
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun isHintBack(): Boolean {
        return args?.isReturn == "0"
    }

    override fun onResume() {
        super.onResume()
        // This is set on resume and cleared on pause, so the global flag reflects only the
        // fragment in front. For example, isReturn "0", or any value other than "1", leaves it
        // false.
        MyApplication.isReturn = args?.isReturn == "1"
    }
    override fun onPause() {
        super.onPause()
        MyApplication.isReturn = false
    }
}
