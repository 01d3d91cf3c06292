/*
 * Chooses which chat screen fills the nav_host container. initView shows loading and calls
 * conversationList, which reads local conversations from the Rong client. appendData sends the
 * group conversations to groupOrdList, and the reply picks the child fragment. The "switch_chat"
 * and "back_chat_list" events later swap between the two children. Each error path offers a retry
 * that restarts at conversationList.
 */
package com.selnevel.www.ui.chat

import android.view.View
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.app.MyApplication
import com.selnevel.www.R
import com.selnevel.www.base.BaseFragment
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.bean.CustomConversationNewsList
import com.selnevel.www.ui.chat.rong.CustomConversationNewsFragment
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.ProgressLayout
import com.selnevel.www.http.rx.subscribeOnMain
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class ChatFragment : BaseFragment() {

    /**
     * Holds one JSON string per group conversation; it is reused across retries.
     */
    private val array by lazy { ArrayList<String>() }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_chat
    }

    override fun initView(view: View) {

        // The loading view stays until groupOrdList answers or the Rong query fails.
        this.view!!.findViewById<ProgressLayout>(R.id.progressLayout).showLoading()
        conversationList()

        LiveEventBus.get()
            .with("switch_chat_fragment")
            .observe(this, Observer { })

        LiveEventBus.get().with("switch_chat")
            .observe(this, Observer { o ->
                if (o is CustomConversationNewsList) {
                    val list = o as CustomConversationNewsList
                    // Stores the lead name in a shared application field before the chat list
                    // opens. The title is "消息" when mySelf is 1 and otherwise names the lead's
                    // team.
                    MyApplication.leadDoctorName = list.leadName
                    val fragment = ChatListFragment.newInstance(
                        list.leadId.toString(),
                        if (list.mySelf == 1) "消息" else " ${list.leadName}的团队",
                        list.mySelf.toString(),
                        list.prescriptionAuth.toString(),
                        "1"
                    )
                    // replace keeps a single child in nav_host, so each switch drops the previous
                    // screen.
                    childFragmentManager.beginTransaction()
                        .replace(R.id.nav_host, fragment)
                        .commit()
                }
            })


        LiveEventBus.get().with("back_chat_list")
            .observe(this, Observer { o ->

                val fragment = CustomConversationNewsFragment.newInstance()
                childFragmentManager.beginTransaction()
                    .replace(R.id.nav_host, fragment)
                    .commit()

            })

    }

    fun conversationList() {
        RongIMClient.getInstance().getConversationList(object :
            RongIMClient.ResultCallback<List<Conversation>>() {

            override fun onSuccess(list: List<Conversation>?) {
                appendData(list)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                view?.findViewById<ProgressLayout>(R.id.progressLayout)
                    ?.showError(errorCode.toString(), View.OnClickListener {
                        // Retry puts loading back and repeats the whole Rong-then-server sequence.
                        view?.findViewById<ProgressLayout>(R.id.progressLayout)?.showLoading()
                        conversationList()
                    })
            }

        })
    }


    private fun appendData(list: List<Conversation>?) {


        // Clearing first stops a retry from sending conversations collected by an earlier attempt.
        if (array.size > 0) {
            array.clear()
        }

        if (list != null) {
            list.forEach {
                val map = HashMap<String, String>()
                // String templates turn null fields into the text "null"; lastestMessage is always
                // sent empty.
                map.put("unreadMessageCount", "${it?.unreadMessageCount}")
                map.put("senderUserId", "${it?.senderUserId}")
                map.put("sentTime", "${it?.sentTime}")
                map.put("receivedTime", "${it?.receivedTime}")
                map.put("targetId", "${it?.targetId}")
                map.put("lastestMessage", "")
                // A map is built for every conversation, but only GROUP ones are kept.
                if (it?.conversationType == Conversation.ConversationType.GROUP) {
                    array.add(Gson().toJson(map))
                }
            }
        }

        val map = HashMap<String, String>()
        // Each element is already a JSON string, so jsonStr holds a JSON array of encoded strings,
        // such as ["{\"targetId\":\"g1\",...}"].
        val s = Gson().toJson(array)
        map["jsonStr"] = s

        ApiManager.apiService.groupOrdList(map).subscribeOnMain(
            mActivity, false,
            {
                view!!.findViewById<ProgressLayout>(R.id.progressLayout).showContent()
                // With a mySelf item among several results, the news list opens. With exactly one
                // result that is mySelf, that lead's chat list opens. With no mySelf item, the
                // news list opens. For example, three items including one mySelf show the news
                // list.
                if (it.data?.filter { it.mySelf == 1 }?.isNotEmpty() == true) {
                    if ((it.data?.size ?: 1) > 1) {
                        val fragment = CustomConversationNewsFragment.newInstance()
                        childFragmentManager.beginTransaction()
                            .replace(R.id.nav_host, fragment)
                            .commit()
                    } else {

                        // get(0) is reached only after the same filter was found non-empty.
                        val list = it.data?.filter { it.mySelf == 1 }?.get(0)

                        val fragment = ChatListFragment.newInstance(
                            list?.leadId.toString(),
                            "消息",
                            "1",
                            isReturn = "0"
                        )
                        childFragmentManager.beginTransaction()
                            .replace(R.id.nav_host, fragment)
                            .commit()
                    }
                } else {
                    val fragment = CustomConversationNewsFragment.newInstance()
                    childFragmentManager.beginTransaction()
                        .replace(R.id.nav_host, fragment)
                        .commit()
                }


            }, onError = {
                CustomToast(mActivity, it).show()
                view!!.findViewById<ProgressLayout>(R.id.progressLayout)
                    .showError(it, View.OnClickListener {
                        view!!.findViewById<ProgressLayout>(R.id.progressLayout).showLoading()
                        conversationList()
                    })
            }

        )

    }

}
