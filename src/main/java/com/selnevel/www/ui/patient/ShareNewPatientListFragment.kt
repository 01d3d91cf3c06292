/*
 * Shows a paged patient list that can be searched by keyword and filtered by patient group, and
 * sends the chosen patients as a share record. Typing in the search box or confirming groups in
 * the popup updates checkStr, isAll and groupIdStr and then calls onRefresh. loadListData sends
 * those fields with the current page to searchPatientForGroup. The selected count arrives as an
 * Int on the "set_number" event bus channel and is written into tv_select_number. On submit, the
 * adapter's map values, that count and the newInstance arguments are posted as JSON to saveRecord.
 */
package com.selnevel.www.ui.patient

import com.selnevel.www.http.rx.subscribeOnMain
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.ShareNewPatientListAdapter
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.rong.SelectGroupPop
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ShareNewPatientListFragment : BaseListFragment<BaseBean<MutableList<PatientListSearchBean>>, PatientListSearchBean>() {
    /**
     * Read lazily from the arguments set in newInstance; a missing value becomes an empty string.
     */
    private val content: String by lazy { requireArguments().getString("content") ?: "" }
    /**
     * getInt returns 0 when the key is absent.
     */
    private val sendType: Int by lazy { requireArguments().getInt("sendType") }//分享类型
    /**
     * Filled in initView and sent as "objId" only when it is not null.
     */
    private var objId: String? = null
    var mAdapter: ShareNewPatientListAdapter? = null
    var checkStr = ""
    /**
     * Set to 1 when the popup returns an empty group list and to 0 otherwise; passed to the search
     * as is.
     */
    var isAll = 1
    /**
     * Holds the chosen groups' usrGroupId values joined by DataUtlis.caseLisToString, or an empty
     * string when that returns null.
     */
    var groupIdStr = ""
    /**
     * Passed to SelectGroupPop only when the popup is first built, because later taps reuse the
     * same popup.
     */
    var chooseList: MutableList<PatientGroupBean>? = null

    companion object {
        fun newInstance(
            content: String,
            sendType: Int,
            objId: String? = null
        ): Fragment {
            val fragment = ShareNewPatientListFragment()
            val bundle = Bundle()
            bundle.putString("content", content)
            bundle.putInt("sendType", sendType)
            bundle.putString("objId", objId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        objId = requireArguments().getString("objId")


        // The observer is bound to this fragment's lifecycle, and payloads that are not Int are
        // ignored.
        LiveEventBus.get().with("set_number").observe(this, Observer<Any> {
            if (it is Int) setTextNumber(it)
        })
        val btnSubmit = requireView().findViewById<TextView>(R.id.btn_submit)
        btnSubmit.isSelected = true

        val text = requireView().findViewById<EditText>(R.id.edit_search)

        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Each edit, including a clear from btn_clear_edit, stores the new keyword and
            // refreshes the list. The clear button stays visible only while text remains.
            override fun afterTextChanged(p0: Editable?) {
                val button = requireView().findViewById<ImageButton>(R.id.btn_clear_edit)
                button.visibility = if (p0.toString().isNotEmpty()) View.VISIBLE else View.GONE
                checkStr = p0.toString()
                onRefresh()
            }

        })
        requireView().findViewById<ImageButton>(R.id.btn_clear_edit).setOnClickListener {
            requireView().findViewById<EditText>(R.id.edit_search).setText("")
        }
        requireView().findViewById<TextView>(R.id.tv_group_name).setOnClickListener {
            // The popup is built lazily. The first tap fetches the groups and puts a "全部" entry
            // with id "-1" at the front. Later taps reopen that same popup without fetching again.
            if (pop == null) {
                ApiManager.apiService.getGroupList(0).subscribeOnMain(mActivity, onSuccess = {
                    val list = it.data?.toMutableList() ?: mutableListOf()
                    list.add(0, PatientGroupBean("-1", "全部", "-1", "", "0"))
                    pop = SelectGroupPop(mActivity, list, chooseList ?: mutableListOf())
                    pop?.showPopupWindow(requireView().findViewById(R.id.view_head))
                    pop?.sendGroupDataListener(object :
                        SelectGroupPop.SendGroup {
                        // For example, three chosen groups give the label "已选分组 3" and isAll 0. An
                        // empty list gives "全部" and isAll 1. The list is dereferenced with !!.
                        override fun sendGroupData(list: MutableList<PatientGroupBean>?) {
                            chooseList = list
                            requireView().findViewById<TextView>(R.id.tv_group_name).text =
                                if (list?.size == 0) "全部" else "已选分组 ${list?.size}"
                            isAll = if (list?.size == 0) 1 else 0
                            groupIdStr =
                                DataUtlis.caseLisToString(list!!.map { it.usrGroupId }.toList())
                                    ?: ""
                            onRefresh()
                        }

                    })
                }, onError = { CustomToast(mActivity, it).show() })
            } else {
                pop?.showPopupWindow(requireView().findViewById(R.id.view_head))
            }

        }
        requireView().findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // The selected patients are the values of the adapter's map. An empty map yields "[]"
            // for userInfo.
            val list = mAdapter?.map?.values?.toMutableList() ?: mutableListOf()
            val hashMap = hashMapOf<String, Any>()
            if (objId != null) {
                hashMap["objId"] = objId ?: ""
            }
            hashMap["content"] = content
            hashMap["objType"] = sendType
            // The count is read from the label's text. That is the last number received on
            // "set_number", or whatever the layout shows initially.
            hashMap["pushCount"] =
                requireView().findViewById<TextView>(R.id.tv_select_number).text.toString()
            hashMap["userInfo"] = Gson().toJson(list)
            // On success a toast is shown and the hosting activity is finished. On error the
            // message is shown as a toast.
            ApiManager.apiService.saveRecord(
                Gson().toJson(hashMap).toRequestBody(
                    "application/json;charset=utf-8".toMediaType()
                )
            ).subscribeOnMain(
                mActivity,
                onSuccess = {
                    CustomToast(mActivity, "发送成功").show()
                    mActivity.finish()
                },
                onError = { CustomToast(mActivity, it).show() }
            )
        }
    }

    /**
     * Stays null until the first group fetch succeeds.
     */
    var pop: SelectGroupPop? = null

    override fun loadListData(): Observable<BaseBean<MutableList<PatientListSearchBean>>> {
        return ApiManager.apiService.searchPatientForGroup(
            groupIdStr,
            checkStr,
            isAll,
            page,
            INIT_PAGE_SIZE
        ).map {
            // The paged response is rewrapped: code and msg are copied and resultData becomes the
            // plain data list that the base class works with.
            val bean = BaseBean<MutableList<PatientListSearchBean>>()
            bean.code = it.code
            bean.msg = it.msg
            bean.data = it.data?.resultData?.toMutableList()
            bean
        }

    }

    /**
     * An empty or null result on the first page gives EMPTY_DATA. On a later page it gives
     * NO_MORE_DATA. Any non-empty result gives NORMAL.
     */
    override fun isNoMoreData(result: BaseBean<MutableList<PatientListSearchBean>>): Int {
        if (page == INIT_PAGE) {
            if (result.data == null || result.data?.isEmpty()!!) {
                return EMPTY_DATA
            }
        }
        return if (result.data == null || result.data?.isEmpty()!!) NO_MORE_DATA else NORMAL

    }


    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter is created once with the shared data list and a fresh map that holds
            // selections. Later loads only call notifyDataSetChanged.
            mAdapter = ShareNewPatientListAdapter(mActivity, data, hashMapOf())
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_create_group_search_patient
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<PatientListSearchBean>>) {
        // The results are appended whatever the value of isRefresh. A null result adds nothing.
        data?.addAll(result.data ?: mutableListOf())

    }

    override fun onDataEmpty() {
        // The empty state uses a search-specific message and image.
        progressLayout.showEmpty("未搜索到该患者", R.mipmap.pic_empty_search_patient)
    }

    /**
     * Called only from the "set_number" observer.
     */
    private fun setTextNumber(num: Int) {
        requireView().findViewById<TextView>(R.id.tv_select_number).text = num.toString()
    }
}
