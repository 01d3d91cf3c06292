/*
 * Lets the user pick patients and send them a visit task built from the VisitInfo and start time
 * passed in as arguments. BaseListFragment drives paging and refreshing by calling loadListData,
 * isNoMoreData, addData and setOrNotifyAdapter. The search text, chosen group ids and isAll mode
 * are fields that every new page request reads. Chosen patients are kept in the adapter's map,
 * keyed by userId. The submit button posts that map's values as JSON to addVisitTask. The count of
 * chosen patients arrives as an Int on the "set_number" LiveEventBus channel.
 */
package com.selnevel.www.ui.visit.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.SearchPatientForGroupListAdapter
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.ui.visit.VisitActivity
import com.selnevel.www.ui.visit.bean.VisitInfo
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.rong.SelectGroupPop
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_create_group_search_patient.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 选择患者
 */
class SelectPatientFragment : BaseListFragment<BaseBean<MutableList<PatientListSearchBean>>, PatientListSearchBean>() {

    /**
     * Sent as startTime in the request body, with null sent as "".
     */
    private var startTime: String? = null
    private var visitInfo: VisitInfo? = null

    //0手动选择、1全部
    private var isAll = 1

    //分组弹窗
    private var pop: SelectGroupPop? = null

    //检索内容
    private var checkStr = ""

    //分组内容
    private var chooseList: MutableList<PatientGroupBean>? = null
    /**
     * Comma-free description avoided here: holds the usrGroupId values of the chosen groups,
     * joined by DataUtlis.caseLisToString, and is empty until groups are chosen.
     */
    private var groupIdStr = ""
    private var mAdapter: SearchPatientForGroupListAdapter? = null

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_create_group_search_patient
    }

    /**
     * Seeds the adapter's selection map when the adapter is first built. It is created empty in
     * initView, so no patient starts out selected.
     */
    private var selectList: ArrayList<PatientListSearchBean>? = null


    override fun initView(view: View) {
        super.initView(view)

        // newInstance stores both values under these keys. The as? cast leaves visitInfo null if
        // the value is absent or of another type, and each template field then falls back to "".
        startTime = requireArguments()!!.getString("startTime")
        visitInfo = requireArguments()!!.getSerializable("visitInfo") as? VisitInfo

        selectList = ArrayList<PatientListSearchBean>()


        // Observed with this fragment as lifecycle owner. A payload that is not an Int is ignored.
        LiveEventBus.get().with("set_number")
            .observe(this, object : androidx.lifecycle.Observer<Any> {
                override fun onChanged(o: Any?) {
                    if (o is Int) {
                        setTextNumber(o)
                    }
                }

            })
        btn_submit.isSelected = true

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every text change reloads the list with the new checkStr, so each keystroke sends
            // its own search request.
            override fun afterTextChanged(s: Editable?) {
                btn_clear_edit.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE

                checkStr = s.toString()
                onRefresh()
            }

        })


        btn_clear_edit.setOnClickListener {
            edit_search.setText("")
        }

        tv_group_name.setOnClickListener {
            // The popup is built only on the first tap, after the group list loads. Later taps
            // show the same instance without fetching again. A "全部" entry with id "-1" is put at
            // index 0 of its list.
            if (pop == null) {
                ApiManager.getApiService().getGroupList(0).subscribeOnMain(
                    mActivity,
                    onSuccess = { result ->
                        val list = (result.data ?: ArrayList<PatientGroupBean>()).toMutableList()
                        val all = PatientGroupBean("-1", "全部", "-1", "", "0")
                        list.add(0, all)
                        val list3 = chooseList ?: ArrayList()
                        pop = SelectGroupPop(mActivity, list, list3)
                        pop!!.showPopupWindow(view_head)
                        pop!!.sendGroupDataListener(object : SelectGroupPop.SendGroup {
                            // An empty list returns to mode 1 with the label 筛选. A non-empty list
                            // sets mode 0 and shows the count, for example "已选分组 3" for three
                            // groups.
                            override fun sendGroupData(list: MutableList<PatientGroupBean>?) {
                                chooseList = list
                                tv_group_name.text =
                                    if (list != null && list.size == 0) "筛选" else ("已选分组 " + list?.size)
                                isAll = if (list != null && list.size == 0) 1 else 0

                                // A null result from the join is stored as "".
                                groupIdStr = DataUtlis.caseLisToString(list!!.map { it.usrGroupId }) ?: ""

                                onRefresh()

                            }

                        })
                    },
                    onError = { msg ->
                        CustomToast(mActivity, msg).show()
                    }
                )
            } else {
                pop!!.showPopupWindow(view_head)
            }
        }
        btn_submit.setOnClickListener {
            //发送按钮

            val clientList = mAdapter?.map?.values ?: ArrayList()
            // Copies the adapter map's values, which are the chosen patients. There is one per
            // userId because the map is keyed by userId.
            val list = ArrayList(clientList)

            if (list.isEmpty()) {
                CustomToast(MyApplication.application, "请选择患者").show()
                return@setOnClickListener
            }

            // Fields posted as the JSON body. Values that are missing fall back to 0 or "".
            val params = HashMap<String, Any?>()
            val userInfo = GlobalParam.userInfo

            params["doctorId"] = userInfo?.id ?: 0
            params["startTime"] = startTime ?: ""
            params["taskSource"] = 1
            params["templateDateType"] = visitInfo?.templateDateType ?: ""
            // Only the userIds of the chosen patients are sent, not the whole patient objects.
            params["userIds"] = list.map { it.userId }
            params["visitTemplateId"] = visitInfo?.visitTemplateId ?: ""
            params["templateJson"] = visitInfo?.templateJson ?: ""

           val jsonParam = Gson().toJson(params)
           val body: RequestBody = jsonParam.toRequestBody("application/json;charset=utf-8".toMediaType())

            // On success it shows a toast and opens VisitActivity. On error it shows the server
            // message.
            ApiManager.getApiService().addVisitTask(body).subscribeOnMain(mActivity,
                onSuccess = {
                    CustomToast(MyApplication.application, "发送成功").show()
                    VisitActivity.launch(mActivity)
                },
                onError = { msg ->
                    CustomToast(MyApplication.application, msg).show()
                }
            )


        }
    }

    private fun setTextNumber(num: Int) {
        tv_select_number.text = num.toString()
    }


    /**
     * If the first page comes back null or empty, the result is EMPTY_DATA, which leads to
     * onDataEmpty. A null or empty later page gives NO_MORE_DATA. Anything else gives NORMAL.
     */
    override fun isNoMoreData(result: BaseBean<MutableList<PatientListSearchBean>>): Int {
        return if (page == INIT_PAGE) {
            if (null == result.data || result.data!!.isEmpty())
                EMPTY_DATA
            else if (null == result.data || result.data!!.isEmpty())
                NO_MORE_DATA
            else
                NORMAL
        } else {
            if (null == result.data || result.data!!.isEmpty())
                NO_MORE_DATA
            else
                NORMAL
        }
    }

    /**
     * Reads the current groupIdStr, checkStr, isAll and page at call time. The map step moves
     * data.resultData into a plain list and keeps code and msg.
     */
    override fun loadListData(): Observable<BaseBean<MutableList<PatientListSearchBean>>> {
        return ApiManager.getApiService().searchPatientForGroup(
            groupIdStr,
            checkStr,
            isAll,
            page,
            INIT_PAGE_SIZE
        ).map { result ->
            BaseBean<MutableList<PatientListSearchBean>>().apply {
                code = result.code
                msg = result.msg
                data = result.data?.resultData?.toMutableList()
            }
        }
    }

    /**
     * The first call builds the adapter over the base class's data list and sets the layout
     * manager. Later calls only notify. The trailing () runs the lambda right after ?:, which
     * happens only when mAdapter is null.
     */
    override fun setOrNotifyAdapter() {
        mAdapter?.let {
            mAdapter!!.notifyDataSetChanged()
        } ?: {
            val iterable = selectList ?: ArrayList<PatientListSearchBean>()
            val map = iterable.associateBy { it.userId }
            val hashMapOf = HashMap(map)
            mAdapter = SearchPatientForGroupListAdapter(mActivity, data, hashMapOf)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        }()
    }


    /**
     * Appends the page to the shared data list. isRefresh is not read here.
     */
    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<PatientListSearchBean>>) {
        data?.addAll(result.data ?: ArrayList())
    }

    /**
     * Shown when the first page is empty.
     */
    override fun onDataEmpty() {
        progressLayout.showEmpty("未搜索到该患者", R.mipmap.pic_empty_search_patient)
    }

    companion object {
        /**
         * startTime is stored with putSerializable, and initView reads it back with getString,
         * which works because the value is a String.
         */
        fun newInstance(startTime: String, visitInfo: VisitInfo): Fragment = SelectPatientFragment().apply {
            arguments = Bundle().apply {
                putSerializable("startTime", startTime)
                putSerializable("visitInfo", visitInfo)
            }
        }
    }

}
