package com.selnevel.www.ui.chat.rong

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.adapter.CustomConversationNewsListAdapter
import com.selnevel.www.ui.chat.bean.CustomConversationNewsList
import com.selnevel.www.utils.ScreenUtil
import io.reactivex.Observable
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class CustomConversationNewsFragment : BaseListFragment<BaseBean<List<CustomConversationNewsList>>, CustomConversationNewsList>() {
    private var mAdapter: CustomConversationNewsListAdapter? = null
    private var mSelfInfo: CustomConversationNewsList? = null
    private val array: ArrayList<String> by lazy { arrayListOf() }

    companion object {
        fun newInstance(): Fragment {
            return CustomConversationNewsFragment()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<CustomConversationNewsList>>) {
        // The first row with mySelf == 1 becomes mSelfInfo and is kept out of the list rows.
        // Without such a row, the previous mSelfInfo stays.
        if (!result.data?.filter { it.mySelf == 1 }.isNullOrEmpty()) {
            mSelfInfo = result.data?.filter { it.mySelf == 1 }?.get(0)
        }
        data?.addAll(result.data?.filter { it.mySelf != 1 } ?: arrayListOf())
    }

    override fun isNoMoreData(result: BaseBean<List<CustomConversationNewsList>>): Int {
        // An empty first page shows the empty state, and an empty later page means no more data.
        if (page == INIT_PAGE && (result.data == null || result.data!!.isEmpty())) {
            return EMPTY_DATA
        }
        return if (result.data == null || result.data!!.isEmpty()) NO_MORE_DATA else NORMAL
    }

    override fun initView(view: View) {
        super.initView(view)
        // Paging is off because one request covers every group conversation.
        setLoadMoreEnable(false)
        LiveEventBus
            .get()
            .with("refresh_conversation_news_data")
            .observe(this, Observer {
                // The bus payload is cast without a check and always applied as a refresh.
                loadListDataSuccess(true, it as BaseBean<List<CustomConversationNewsList>>)
            })

        // Banner image spans the screen width at a 780:480 ratio
        val imageView = requireView().findViewById<ImageView>(R.id.pic_custom)
        val params = imageView.layoutParams
        params.width = ScreenUtil.getScreenWidth(mActivity!!)
        // With integer division, a 1080 px width gives 1080 * 480 / 780 = 664 px.
        params.height = ScreenUtil.getScreenWidth(mActivity!!) * 480 / 780
        imageView.layoutParams = params
    }

    override fun onRefresh() {
        page= INIT_PAGE
        conversationList()
    }
    override fun lazyLoad() {
        conversationList()
    }

    private fun conversationList() {
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<MutableList<Conversation>>(){
            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                appendData(null)
            }

            override fun onSuccess(list: MutableList<Conversation>?) {
                appendData(list)
            }

        })
    }

    private fun appendData(list: MutableList<Conversation>?) {
        // Cleared on every load so a request carries only the latest conversation snapshot.
        if (array.size > 0) {
            array.clear()
        }
        list?.forEach{
            val map = hashMapOf<String,String>()
            map["unreadMessageCount"]= if (it?.conversationType == Conversation.ConversationType.GROUP) it!!.unreadMessageCount.toString() else "0"
            map["senderUserId"]= it?.senderUserId.toString()
            map["sentTime"]= it?.sentTime.toString()
            map["receivedTime"]= it?.receivedTime.toString()
            map["targetId"]= it?.targetId.toString()
            map["lastestMessage"]= ""
            // Only group conversations are sent to the server. Other types are mapped and then
            // dropped.
            if (it?.conversationType == Conversation.ConversationType.GROUP){
                array.add(Gson().toJson(map))
            }
        }
        // The server list loads once the conversation list call returns.
        getListData(true)
    }

    override fun loadListData(): Observable<BaseBean<List<CustomConversationNewsList>>> {
        val map = mutableMapOf<String,Any>()
        // Each entry in array is already a JSON string, so jsonStr is a JSON array of JSON-encoded
        // strings.
        val s = Gson().toJson(array)
        map["jsonStr"] = s
        return ApiManager.apiService.groupOrdList(map)
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built once. Later loads pass in the current mSelfInfo before redrawing.
        if (mAdapter == null) {
            mAdapter = CustomConversationNewsListAdapter(mActivity!!, mSelfInfo, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity!!)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.setMSelfInfo(mSelfInfo)
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无消息", R.mipmap.empty_custom_list
        ) { onRefresh() }
    }
    override fun attachLayoutRes(): Int {
        return R.layout.fragent_custom_conversation_list
    }
}
