/*
 * Shows a searchable list of patients for the brand of one service package, lets the user select
 * some, and sends each selected patient an invitation to that package. The base list class drives
 * loading through the overrides here: loadListData fetches a page using the current keyword,
 * isNoMoreData classifies the result, addData appends it to the shared data list, and
 * setOrNotifyAdapter shows it. The adapter reads that same data list and keeps the user's choices
 * in its selectMap, which the submit button reads and each new batch of data clears. The keyword
 * is stored in a field and read on each load.
 */
package com.selnevel.www.ui.patient

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.SharePatientListAdapter
import com.selnevel.www.ui.patient.bean.PatientListBean
import com.selnevel.www.ui.prescription.bean.ServicePackageListBean
import com.selnevel.www.utils.LoadingUtils
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.rong.CustomizePatientMessage
import io.reactivex.Observable
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import com.selnevel.www.http.rx.subscribeOnMain

class SharePatientListFragment : BaseListFragment<BaseBean<MutableList<PatientListBean>>, PatientListBean>() {
    private var mAdapter: SharePatientListAdapter? = null

    private var keyWord = ""

    companion object {
        /**
         * The package is stored in the arguments under "info". The lazy info property reads it
         * back, so this fragment must be created here; built any other way, the first read of info
         * throws.
         */
        fun newInstance(info: ServicePackageListBean): Fragment {
            val fragment = SharePatientListFragment()
            val bundle = Bundle()
            bundle.putSerializable("info", info)
            fragment.arguments = bundle
            return fragment
        }

    }

    private val info by lazy {
        arguments!!.getSerializable("info") as ServicePackageListBean
    }

    /**
     * Pull-to-refresh is turned off, so reloads happen only through the search box.
     */
    override fun initView(view: View) {
        setRefreshEnable(false)

    }

    override fun initListener() {
        requireView().findViewById<EditText>(R.id.edt_search).setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                keyWord = requireView().findViewById<EditText>(R.id.edt_search)!!.text.toString()
                onRefresh()
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
        requireView().findViewById<EditText>(R.id.edt_search)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Clearing the box, by typing or with the close button, drops the keyword and
                // reloads the full list. Any other edit waits for the search action.
                if (editable.toString().length == 0) {
                    keyWord = ""
                    onRefresh()
                }
                requireView().findViewById<ImageButton>(R.id.btn_close)!!.visibility = if (editable.toString().length == 0) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })

        requireView().findViewById<ImageButton>(R.id.btn_close)!!.setOnClickListener {
            // Setting empty text triggers afterTextChanged above, which hides this button and
            // reloads.
            requireView().findViewById<EditText>(R.id.edt_search)!!.setText("")
        }

        requireView().findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            mAdapter?.run {
                LoadingUtils.show(mActivity)
                val list = mutableListOf<PatientListBean>()
                // The selected patients are copied out of selectMap first, so the sends below
                // iterate a plain list.
                selectMap.entries.forEach {
                    list.add(it.value)
                }
                list.forEach {
                    // One API call per patient is fired and its result is ignored. The message
                    // sent to the group follows, whether or not that call succeeds.
                    medicalAdviceMessage("", it.userName, 7, it.userId, it.brandId, "").subscribeOnMain(MyApplication.application, false, {})
                    val patient = CustomizePatientMessage.obtain(info.name, info.doctorId.toString(), info.brandId.toString(), "${info.doctorName}医生邀请您使用特色服务，贴心服务，呵护您的健康。", info.servicePackageId.toString())
                    // The invitation goes to the patient's group conversation, built from the
                    // package's name, doctor, brand and id. When a send succeeds, listeners are
                    // told to refresh the conversation list.
                    RongIM.getInstance().sendMessage(Message.obtain(it.ryGroupId, Conversation.ConversationType.GROUP, patient), "patient", null,
                            object : IRongCallback.ISendMessageCallback {
                                override fun onSuccess(message: Message) {
                                    LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
                                }

                                override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                                    NLog.e(errorCode.toString())
                                }

                                override fun onAttached(message: Message) {

                                }

                            })

                }
                // The loading dialog, the toast and finishing the activity run after a fixed 1500
                // ms, whatever state the requests and sends are in by then.
                RxTimerUtil.postDelay(1500) {
                    try {
                        LoadingUtils.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    CustomToast(MyApplication.application, "发送成功").show()
                    LiveEventBus.get()
                    mActivity.finish()
                }

            }
        }
    }

    fun medicalAdviceMessage(
            ordInquiryId: String,
            patientName: String,
            type: Int,
            userId: String,
            brandId: String,
            message: String
    ): Observable<BaseBean<Any>> {
        val map = HashMap<String, Any>()
        map["ordInquiryId"] = ordInquiryId
        map["patientName"] = patientName
        map["type"] = type
        map["userId"] = userId
        map["brandId"] = brandId
        map["message"] = message
        return ApiManager.getApiService().medicalAdviceMessage(map)
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<PatientListBean>>) {
        // Each batch of data clears the "choose all" state and the adapter's selections, so
        // earlier choices don't carry over.
        requireView().findViewById<TextView>(R.id.btn_choose_all).isSelected = false

        mAdapter?.run {
            selectMap?.clear()
        }
        data?.run {
            addAll(result.data ?: ArrayList())
        }
    }

    /**
     * On the first page, a null or empty list means there is no data at all (EMPTY_DATA). On a
     * later page it only ends paging (NO_MORE_DATA). For example, page two returning an empty list
     * gives NO_MORE_DATA.
     */
    override fun isNoMoreData(result: BaseBean<MutableList<PatientListBean>>): Int {
        if (page == INIT_PAGE) {
            if (result.data == null || result.data!!.isEmpty()) {
                return EMPTY_DATA
            }
        }
        if (result.data == null || result.data!!.isEmpty()) {
            return NO_MORE_DATA
        }
        return NORMAL
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_share_patient_list
    }

    private fun reset(choose: Boolean, data: MutableList<PatientListBean>): MutableList<PatientListBean> {
        for (i in 0 until data.size) {
            data[i].isSelected = choose
        }
        return data
    }


    override fun loadListData(): Observable<BaseBean<MutableList<PatientListBean>>> {
        // Pages hold 20 rows, filtered by the package's brand and by keyWord. The nested
        // resultData list is repacked into a BaseBean, and only the code and the list carry over.
        return ApiManager.getApiService().selectUserBrandList(info.brandId.toString(), page, 20, keyWord).map {
            val bean = BaseBean<MutableList<PatientListBean>>()
            bean.code = it.code
            bean.data = it.data?.resultData?.toMutableList()
            bean
        }
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built once over the shared data list. Later calls only notify it, because
        // addData has already changed that list in place.
        if (null == mAdapter) {
            mAdapter = SharePatientListAdapter(mActivity, data) {

            }
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }


    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无患者数据", R.mipmap.empty_topic) {
        }
    }

}
