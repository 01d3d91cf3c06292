/*
 * Shows the user's patients one page at a time, filtered by a search keyword, and lets the user
 * pick one to receive a visit form. `keyWord` is set by the search box and read by `loadListData`,
 * and each reload clears the adapter's `selectPos`. On submit, `send` saves the form with the
 * chosen patient's `userId` through `saveSendInquiry`. With the returned answer it fires a WeChat
 * notice and posts a custom inquiry message into the patient's RongIM group. A successful send
 * posts a conversation-list refresh event and closes the host activity.
 */
package com.selnevel.www.ui.patient

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.ui.patient.adapter.SharePatientOneAdapter
import com.selnevel.www.ui.patient.bean.PatientListBean
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.rong.CustomizeInquiryMessage
import io.reactivex.Observable
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.fragment_share_patient_list.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

class SharePatientInquiryFragment : BaseListFragment<BaseBean<MutableList<PatientListBean>>, PatientListBean>() {
    companion object {
        /**
         * Stores the form under the "info" key, which is where the lazy `info` property reads it
         * back.
         */
        fun newInstance(info: UsrMobileVisitForm): Fragment {
            val fragment = SharePatientInquiryFragment()
            val bundle = Bundle()
            bundle.putSerializable("info", info)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lazy, so the arguments are read only on first use after creation; `requireArguments` throws
     * if the fragment was built without `newInstance`.
     */
    private val info: UsrMobileVisitForm by lazy{
        requireArguments().getSerializable("info") as UsrMobileVisitForm
    }

    private var mAdapter: SharePatientOneAdapter? = null
    private var keyWord = ""
    /**
     * Appends the page's items to the shared list, and a null `data` adds nothing; `isRefresh` is
     * not used here.
     */
    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<PatientListBean>>) {
        data?.addAll(result.data ?: ArrayList())
    }

    /**
     * For example, an empty first page gives EMPTY_DATA (the empty view from `onDataEmpty`), an
     * empty later page gives NO_MORE_DATA, and any non-empty page gives NORMAL.
     */
    override fun isNoMoreData(result: BaseBean<MutableList<PatientListBean>>): Int {
        return if (page == INIT_PAGE && result.data.isNullOrEmpty()) EMPTY_DATA else if (result.data.isNullOrEmpty()) NO_MORE_DATA else NORMAL
    }

    override fun initView(view: View) {
        // Pull-to-refresh is off, so reloads come only from the search box.
        setRefreshEnable(false)
    }

    override fun initListener() {
        // On the IME search action, the typed text becomes the keyword and the list reloads;
        // returning false leaves the default IME handling in place.
        edt_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWord = edt_search.text.toString()
                onRefresh()
            }

            false
        }
        edt_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the field resets the keyword and reloads the unfiltered list; the clear
                // button is visible only while there is text.
                if (s.toString().isEmpty()) {
                    keyWord = ""
                    onRefresh()
                }

                btn_close.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        btn_close.setOnClickListener {
            // This triggers `afterTextChanged` with empty text, which resets the keyword and
            // reloads.
            edt_search.setText("")
        }
        btn_submit.setOnClickListener {
            // Nothing happens before the first load creates the adapter, and a `selectPos` of -1
            // means no patient is chosen yet.
            if (mAdapter != null) {
                if (mAdapter!!.selectPos != -1) {
                    // The group id later becomes the target of the GROUP conversation message.
                    val ryGroupId = mAdapter?.list?.get(mAdapter!!.selectPos)?.ryGroupId
                    val userId = mAdapter?.list?.get(mAdapter!!.selectPos)?.userId
                    val brandId = mAdapter?.list?.get(mAdapter!!.selectPos)?.brandId
                    val inquiryOrdId = mAdapter?.list?.get(mAdapter!!.selectPos)?.inquiryOrdId ?: ""
                    send(ryGroupId, userId, brandId, inquiryOrdId, info)
                } else {
                    CustomToast(mActivity, "请选择患者").show()
                }
            }
        }
    }

    /**
     * Mutates the shared `info` form: it sets the chosen `userId` and nulls `mobileVisitFormId`
     * before sending the form as a UTF-8 JSON body. The `mobileVisitAnswerId` from the response
     * then feeds both the WeChat notice and the RongIM message.
     */
    private fun send(ryUserId: String?, userId: String?, brandId: String?, inquiryOrdId: String, infos: UsrMobileVisitForm) {
        infos.userId = userId
        infos.mobileVisitFormId = null
        ApiManager.getApiService()
            .saveSendInquiry(Gson().toJson(infos).toRequestBody("application/json;charset=utf-8".toMediaType()))
            .subscribeOnMain(mActivity, true, {
                // Fired alongside the chat message; its result is not awaited or checked.
                sendWechatMessage(userId, brandId, inquiryOrdId, it.data?.mobileVisitAnswerId)
                // Carries the answer id, the answer title and a link that ends with the same
                // answer id.
                val message = CustomizeInquiryMessage.obtain(
                    it.data?.mobileVisitAnswerId,
                    "为了跟进您的健康状况，请 认真填写。",
                    it.data?.title,
                    "https://mobile.example/mobile.html#/noauth/questionDet?isEdit=1&id=" + it.data?.mobileVisitAnswerId
                )
                // Sent to the group whose id came from the selected row, with "patient" as the
                // push content.
                RongIM.getInstance().sendMessage(
                    Message.obtain(
                        ryUserId, Conversation.ConversationType.GROUP,
                        message
                    ), "patient", null, object : IRongCallback.ISendMessageCallback {
                        override fun onAttached(message: Message) {

                        }

                        // Only after delivery succeeds does it refresh the conversation list, show
                        // a toast and finish the activity.
                        override fun onSuccess(message: Message) {
                            LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
                            CustomToast(mActivity, "发送成功").show()
                            mActivity.finish()
                        }

                        // Delivery failures are only logged, so the screen stays open.
                        override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                            NLog.e(errorCode.toString())
                        }

                    }
                )
            }, onError = {
                CustomToast(mActivity, it).show()
            })
    }

    /**
     * Converts the string ids to Int for the API call, and the empty success handler discards the
     * response.
     */
    fun sendWechatMessage(userId: String?, brandId: String?, inquiryOrdId: String?, mobileVisitAnswerId: String?) {
        ApiManager.getApiService()
            .sendWechatMessage(userId!!.toInt(), brandId!!.toInt(), inquiryOrdId!!, mobileVisitAnswerId!!.toInt()).subscribeOnMain(
                mActivity,
                onSuccess = {},
            )
    }

    /**
     * Requests pages of 20 filtered by `keyWord`, then repackages `resultData` into a `BaseBean`
     * list, keeping the response code.
     */
    override fun loadListData(): Observable<BaseBean<MutableList<PatientListBean>>> {
        return ApiManager.getApiService().selectUserBrandList("", page, 20, keyWord)
            .map {
                val result = BaseBean<MutableList<PatientListBean>>()
                result.code = it.code
                result.data = it.data?.resultData?.toMutableList()
                result
            }
    }

    /**
     * The first call builds the adapter over the shared list. Later calls reset the selection,
     * because positions no longer match the reloaded rows, and then redraw.
     */
    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            mAdapter = SharePatientOneAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.selectPos = -1
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Shows the empty state with a no-op action.
     */
    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无患者数据", R.mipmap.empty_topic) {

        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_share_patient_list
    }
}
