/*
 * Searches patients by keyword and group filter, lets the user pick patients, and hands the picked
 * set back to the host activity. initView reads the preselected patients from the arguments. It
 * also wires the search box so each text change stores the keyword and calls onRefresh, and sets
 * up a group popup whose choice sets isAll and groupIdStr. loadListData fetches a page with those
 * filters, isNoMoreData classifies it, addData appends it to data, and setOrNotifyAdapter builds
 * the adapter once, seeded with the preselected patients.
 */
package com.selnevel.www.ui.patient

import android.app.Activity
import android.content.Intent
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
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.SearchPatientForGroupListAdapter
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.rong.SelectGroupPop
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain

class CreatePatientGroupSearchFragment : BaseListFragment<BaseBean<List<PatientListSearchBean>>, PatientListSearchBean>() {

    private var mAdapter: SearchPatientForGroupListAdapter? = null
    private var selectList: ArrayList<PatientListSearchBean>? = null
    var pop: SelectGroupPop? = null
    /**
     * Sent as the all-groups flag to searchPatientForGroup; it turns to 0 once the popup reports a
     * non-empty group selection.
     */
    var isAll = 1//是否选择全部分组 1 全部
    /**
     * Current keyword from the search box, sent with every page request.
     */
    private var checkStr = ""
    var groupIdStr = ""
    /**
     * Last group selection reported by the popup.
     */
    var chooseList: List<PatientGroupBean>? = null

    companion object {

        /**
         * The list is stored under "list" and read back in initView; a null list counts as zero
         * selected.
         */
        fun newInstance(list: ArrayList<PatientListSearchBean>?): Fragment {
            val fragment = CreatePatientGroupSearchFragment()
            val args = Bundle()
            args.putSerializable("list", list)
            fragment.arguments = args
            return fragment
        }
    }


    override fun initView(view: View) {
        super.initView(view)
        selectList = requireArguments().getSerializable("list") as ArrayList<PatientListSearchBean>?
        setTextNumber(selectList?.size ?: 0)
        // Only Int payloads of the "set_number" event update the count label; anything else is
        // ignored.
        LiveEventBus.get().with("set_number").observe(this, Observer {
            if (it is Int) setTextNumber(it)
        })
        requireView().findViewById<TextView>(R.id.btn_submit).isSelected = true
        requireView().findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edit: Editable?) {
                requireView().findViewById<ImageButton>(R.id.btn_clear_edit).visibility = if (edit.toString().isNotEmpty()) View.VISIBLE else View.GONE
                checkStr = edit.toString()
                // Reloads with the new keyword, so clearing the box also reloads the full
                // unfiltered list.
                onRefresh()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        requireView().findViewById<ImageButton>(R.id.btn_clear_edit).setOnClickListener {
            // Setting empty text goes through afterTextChanged, which hides this button and
            // reloads.
            requireView().findViewById<EditText>(R.id.edit_search).setText("")
        }
        requireView().findViewById<TextView>(R.id.tv_group_name).setOnClickListener {
            // The popup is built only after the group list loads on a tap; later taps reuse it. If
            // the request fails, pop stays null and the next tap fetches again.
            if (pop == null)
                ApiManager.getApiService().getGroupList(0)
                        .subscribeOnMain(mActivity, onSuccess = { t ->
                            val listT = ArrayList((t.data ?: ArrayList()))
                            //设置默认全部
                            listT.add(0, PatientGroupBean("-1", "全部", "-1", "", "0"))
                            pop = SelectGroupPop(mActivity, listT, chooseList ?: ArrayList<PatientGroupBean>())
                            pop!!.showPopupWindow(requireView().findViewById<View>(R.id.view_head))
                            pop!!.sendGroupDataListener(object : SelectGroupPop.SendGroup {
                                // Picking two groups sets the label to "已选分组 2", isAll to 0 and
                                // groupIdStr to their usrGroupId values joined by
                                // DataUtlis.caseLisToString. An empty pick restores "筛选" and isAll
                                // 1.
                                override fun sendGroupData(list: MutableList<PatientGroupBean>?) {
                                    chooseList = list
                                    requireView().findViewById<TextView>(R.id.tv_group_name).text = if (list?.size == 0) "筛选" else "已选分组 ${list?.size}"
                                    isAll = if (list?.size == 0) 1 else 0
                                    groupIdStr = DataUtlis.caseLisToString(list!!.map { it.usrGroupId }.toList()) ?: ""
                                    onRefresh()
                                }
                            })
                        }) { msg -> CustomToast(mActivity, msg).show() }


            else pop!!.showPopupWindow(requireView().findViewById<View>(R.id.view_head))
        }
        requireView().findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            val intent = Intent()
            // Returns the values of the adapter's map, which setOrNotifyAdapter seeds with the
            // preselected patients keyed by userId. Their order follows the map, not the screen.
            // If the adapter does not exist yet, the list is empty.
            intent.putExtra("list", ArrayList<PatientListSearchBean>(mAdapter?.map?.values ?: ArrayList()))
            mActivity.setResult(Activity.RESULT_OK, intent)
            mActivity.finish()
        }
    }


    override fun attachLayoutRes(): Int {
        return R.layout.fragment_create_group_search_patient
    }

    private fun addPatientForGroup(groupId: String) {
        val map = HashMap<String, Any>()
        map["groupId"] = groupId
        mAdapter?.map?.values?.let {
            if (it.isNotEmpty()) {
                val json = Gson().toJson(it)
                map["userListJsonStr"] = json
            }
        }
        ApiManager.getApiService().addMembers(map)
                .subscribeOnMain(mActivity
                        , onSuccess = { t ->
                    CustomToast(MyApplication.getApplication(), "保存成功").show()
                    //新建分组刷新分组列表
                    LiveEventBus.get().with("refresh_patient_group").postValue(null)
                    PatientGroupListActivity.launch(mActivity)
                }) { msg -> CustomToast(mActivity, msg).show() }
    }

    override fun loadListData(): Observable<BaseBean<List<PatientListSearchBean>>> {
        // The response is unwrapped from result.data?.resultData into a plain BaseBean, so the
        // paging code sees a flat patient list.
        return ApiManager.getApiService().searchPatientForGroup(groupIdStr, checkStr, isAll, page, INIT_PAGE_SIZE)
                .map { result ->
                    val bean = BaseBean<List<PatientListSearchBean>>()
                    bean.code = result.code
                    bean.msg = result.msg
                    bean.data = result.data?.resultData
                    bean
                }

    }

    /**
     * An empty or null first page gives EMPTY_DATA, and an empty or null later page gives
     * NO_MORE_DATA. A short but non-empty page still returns NORMAL.
     */
    override fun isNoMoreData(result: BaseBean<List<PatientListSearchBean>>): Int {
        if (page == INIT_PAGE) {
            result.data?.let {
                if (it.isEmpty())
                    return EMPTY_DATA
            } ?: return EMPTY_DATA

        }
        result.data?.let {
            if (it.isEmpty())
                return NO_MORE_DATA
        } ?: return NO_MORE_DATA
        return NORMAL
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter wraps the same data list that addData fills, so later pages show after
            // notifyDataSetChanged. If preselected patients share a userId, the last one wins.
            mAdapter = SearchPatientForGroupListAdapter(mActivity, (data as List<PatientListSearchBean>), (selectList ?: ArrayList<PatientListSearchBean>()).map { item -> item.userId to item }.toMap().toMap(HashMap()))
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else mAdapter?.notifyDataSetChanged()
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<PatientListSearchBean>>) {
        // Appends whatever the page holds whatever isRefresh is; null data adds nothing.
        data?.addAll(result.data ?: ArrayList())
    }

    override fun onDataEmpty() {
        // Shown when isNoMoreData reports EMPTY_DATA for the first page.
        progressLayout.showEmpty("未搜索到该患者", R.mipmap.pic_empty_search_patient)
    }

    private fun setTextNumber(number: Int) {
        // Writes the selected-patient count into the header label.
        requireView().findViewById<TextView>(R.id.tv_select_number).text = number.toString()
    }


}
