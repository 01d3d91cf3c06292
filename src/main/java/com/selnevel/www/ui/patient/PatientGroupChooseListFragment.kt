/*
 * Lists patient groups in one non-paged list and lets the user pick groups, starting from those
 * passed in the "list" argument. The base list class drives the flow: loadListData fetches the
 * groups, isNoMoreData classifies each response, addData appends to the shared data list, and
 * setOrNotifyAdapter builds the adapter once and afterwards only notifies it. The adapter's map,
 * keyed by usrGroupId, holds the current selection. The button returns that selection as the
 * activity result. New groups are created through a dialog opened from the empty view or from a
 * "show_create_group_dialog" event.
 */
package com.selnevel.www.ui.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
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
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.PatientGroupChooseListAdapter
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.widget.CreatePatientGroupDialog
import com.selnevel.www.widget.CustomToast
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain
import java.util.ArrayList
import java.util.HashMap

class PatientGroupChooseListFragment : BaseListFragment<BaseBean<List<PatientGroupBean>>, PatientGroupBean>() {
    var mAdapter: PatientGroupChooseListAdapter? = null
    private var selectList: ArrayList<PatientGroupBean>? = null


    override fun initView(view: View) {
        super.initView(view)
        // Null when the argument is absent or not an ArrayList, in which case the adapter starts
        // with nothing selected.
        selectList = requireArguments()?.getSerializable("list") as? ArrayList<PatientGroupBean>
        // All groups arrive in one request, so paging is switched off.
        setLoadMoreEnable(false)
        progressLayout.setEmptyViewRes(R.layout.empty_patient_group)
        requireView().findViewById<TextView>(R.id.btn_add).isSelected = true
        requireView().findViewById<TextView>(R.id.btn_add).text = "确定"
        requireView().findViewById<TextView>(R.id.btn_add).setOnClickListener {
            val intent = Intent()
            // Copies the map's values into an ArrayList so they can travel as a Serializable
            // extra; before the adapter exists this returns an empty list.
            intent.putExtra("list", ArrayList(mAdapter?.map?.values ?: mutableListOf()))
            mActivity.setResult(Activity.RESULT_OK, intent)
            mActivity.finish()
        }
        // The event is posted by PatientGroupListActivity's toolbar button; using this fragment as
        // lifecycle owner ties the subscription to the fragment's lifecycle.
        LiveEventBus.get()
            .with("show_create_group_dialog")
            .observe(this, Observer {
                createGroup()
            })
    }

    override fun loadListData(): Observable<BaseBean<List<PatientGroupBean>>> {
        return ApiManager.apiService.getGroupList(0)
    }

    override fun isNoMoreData(result: BaseBean<List<PatientGroupBean>>): Int {
        return when {
            // Only an empty or null first page counts as EMPTY_DATA; the same on a later page just
            // ends loading.
            page == INIT_PAGE && (result.data == null || result.data?.isEmpty() == true) -> EMPTY_DATA
            result.data == null || result.data?.isEmpty() == true -> NO_MORE_DATA
            else ->
                NORMAL
        }
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // Duplicate usrGroupId values in selectList collapse, so for two entries with id "a",
            // toMap keeps the later one.
            mAdapter = PatientGroupChooseListAdapter(
                mActivity,
                data as MutableList<PatientGroupBean>,
                HashMap<String, PatientGroupBean>((selectList
                    ?: mutableListOf<PatientGroupBean>()).map {
                    Pair(it.usrGroupId, it)
                }.toMap()))
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            // The adapter was given the data list itself, so later appends only need a notify.
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<PatientGroupBean>>) {
        // A null result.data adds nothing.
        data?.addAll(result.data ?: mutableListOf())
    }

    override fun onDataEmpty() {
        // Tapping the empty view opens the create dialog.
        progressLayout.showEmpty {
            createGroup()
        }
    }

    private fun createGroup() {
        CreatePatientGroupDialog.Builder(mActivity)
            .setCommit { data, dialog ->
                if (KeyBoardUtil.isSoftInputShow(mActivity)) {
                    // Hides the soft keyboard before the dialog goes away.
                    KeyBoardUtil.closeKeyBord(dialog?.editGroupName!!, mActivity)
                }
                val params = HashMap<String, Any>()
                // A null name becomes an empty string before CommonUtil.replaceSpace runs.
                params["groupName"] = CommonUtil.replaceSpace(data ?: "")
                // Without user info, the id and name are sent as empty strings.
                params["doctorId"] = GlobalParam.userInfo?.id ?: ""
                params["doctorName"] = GlobalParam.userInfo?.name ?: ""
                // The params map is sent as a JSON request body.
                ApiManager.apiService.savePatientGroup(
                    Gson().toJson(params).toRequestBody(
                        "application/json;charset=utf-8".toMediaType()
                    )
                ).subscribeOnMain(mActivity, onSuccess = { result ->
                    CustomToast(MyApplication.application, "保存成功").show()
                    mAdapter?.map?.set(result.data?.usrGroupId!!, result.data!!)
                    onRefresh()
                }, onError = { msg ->
                    CustomToast(mActivity, msg).show()
                })
                // Dismisses the dialog as soon as the request starts, without waiting for its
                // reply.
                dialog!!.dismiss()
            }.setCancel { dialog ->
                if (KeyBoardUtil.isSoftInputShow(mActivity)) {
                    KeyBoardUtil.closeKeyBord(dialog?.editGroupName!!, mActivity)
                }
                dialog!!.dismiss()
            }.show()
    }

    companion object {
        /**
         * A null list is allowed and means no group starts selected.
         */
        fun newInstance(list: ArrayList<PatientGroupBean>?): Fragment {
            val fragment =
                PatientGroupChooseListFragment()
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun attachLayoutRes(): Int = R.layout.fragment_patient_group_list
}
