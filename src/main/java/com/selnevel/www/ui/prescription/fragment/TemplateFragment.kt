/*
 * Shows a searchable list of prescription templates for one product source and returns the chosen
 * templates to the calling activity. lazyLoad asks for the available sources, picks the one passed
 * in or else the first, posts it on the TEMPLATE_HOS bus and then reloads the list. The source id,
 * name, type and brand fields are shared state: initView fills them from the arguments,
 * getParameter and the source dialog overwrite them, and loadListData, the adapter and the result
 * intent read them. Submitting records template use, then finishes the activity with the selection
 * whether or not that request succeeds.
 */
package com.selnevel.www.ui.prescription.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.activity.ChineseMedicineActivity
import com.selnevel.www.ui.prescription.adapter.TemplateAdapter
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.ui.prescription.bean.TemplateListBean
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.ClinicDialog
import com.selnevel.www.widget.CustomToast
import io.reactivex.Observable
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_template.*
import com.selnevel.www.http.rx.subscribeOnMain

class TemplateFragment :  BaseListFragment<BaseBean<List<TemplateListBean>>, TemplateListBean?>() {
    var mAdapter: TemplateAdapter? = null
    /**
     * Source options from getParameter; null until that call returns entries, and the brand label
     * opens the picker only when it holds more than one.
     */
    private var mParameterList: List<ParameterBean>? = null
    var mProdSourceHosId: String? = null
    private var prodSourceHosName: String? = null
    private var prodSourceType: String? = null
    private var brandId: String? = null
    /**
     * getString returns the default when newInstance stored a null, so a null leadId becomes "".
     */
    private val leadId by lazy { requireArguments().getString("leadId", "") }
    private val type by lazy { requireArguments().getString("type", "0") }
    private val editTemplate by lazy { requireArguments().getBoolean("isEdit") }

    companion object {
        fun newInstance(
            type: String,
            isEdit: Boolean,
            prodSourceHosId: String?,
            prodSourceHosName: String?,
            prodSourceType: String?,
            brandId: String?,
            leadId: String?,
        ): Fragment {
            // Each value is stored with putSerializable, but String and Boolean values can still
            // be read back with getString and getBoolean.
            val fragment = TemplateFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            bundle.putSerializable("isEdit", isEdit)
            bundle.putSerializable("brandId", brandId)
            bundle.putSerializable("prodSourceHosId", prodSourceHosId)
            bundle.putSerializable("prodSourceHosName", prodSourceHosName)
            bundle.putSerializable("prodSourceType", prodSourceType)
            bundle.putSerializable("leadId", leadId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<TemplateListBean>>) {
        // A null page adds nothing, so the list is left as it was.
        data?.addAll(result.data ?: arrayListOf())
    }

    override fun isNoMoreData(result: BaseBean<List<TemplateListBean>>): Int =
        when {
            // An empty first page shows the empty state, while an empty later page only marks the
            // end of the data.
            page == INIT_PAGE && result.data.isNullOrEmpty() -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }

    override fun lazyLoad() {
        // Only the sources are fetched here; the list loads once getParameter succeeds and calls
        // onRefresh.
        getParameter()
    }


    //获取模板参数列表
    private fun getParameter() {
        // brandId still holds the argument value here, and a type other than "2" or "3" sends
        // subjectType 0.
        val map = hashMapOf<String, Any>(
            "leadId" to leadId,
            "brandId" to brandId.orEmpty(),
            "subjectType" to when (type) {
                "2" -> Constant.SubjectType.WM
                "3" -> Constant.SubjectType.TCM
                else -> 0
            })
        ApiManager.apiService.getParameter((map)).subscribeOnMain(mActivity, false, {
            // When no sources come back, the list is not loaded at all.
            if (!it.data.isNullOrEmpty()) {
                mParameterList = it.data
                // With a preset source id, its position in the id list picks the entry; if no
                // entry matches, nothing is posted and the argument values stay in use.
                if (!mProdSourceHosId.isNullOrEmpty()) {
                    mParameterList!!.map{ it.prodSourceHosId }.toList().apply {
                        if (this.contains(mProdSourceHosId)) {
                            val index = this.indexOf(mProdSourceHosId)
                            prodSourceHosName = mParameterList!![index].prodSourceHosName
                            prodSourceType = mParameterList!![index].prodSourceType
                            LiveEventBus.get().with("TEMPLATE_HOS").postValue(mParameterList!![index])
                        }
                    }
                } else {
                    // With no preset id, the first source is used and only this branch shows its
                    // name on the brand label.
                    LiveEventBus.get().with("TEMPLATE_HOS").postValue(mParameterList!![0])
                    tv_brand_name.visibility = View.VISIBLE
                    tv_brand_name.text = mParameterList!![0].prodSourceHosName
                    prodSourceHosName = mParameterList!![0].prodSourceHosName

                    mProdSourceHosId = mParameterList!![0].prodSourceHosId
                    prodSourceType = mParameterList!![0].prodSourceType
                    brandId = mParameterList!![0].brandId
                }
                // Reloading after the source fields are set lets loadListData use the chosen
                // source.
                onRefresh()
            }
        }, onError = {
            CustomToast(mActivity, it).show()
        })
    }

    override fun initView(view: View) {
        btn_submit.isSelected = true
        // Paging and pull-to-refresh are off, so a reload happens only through onRefresh calls in
        // this class.
        setLoadMoreEnable(false)
        setRefreshEnable(false)
        edit_search.hint = "输入模板名称搜索"
        mProdSourceHosId = arguments?.getString("prodSourceHosId", null)
        prodSourceHosName = arguments?.getString("prodSourceHosName", "")
        // prodSourceType falls back to "1", the same default loadListData uses.
        prodSourceType = arguments?.getString("prodSourceType", "1")
        brandId = arguments?.getString("brandId", "")
        // In select mode, focus the search box and raise the keyboard; in edit mode the bottom
        // submit bar is hidden.
        if (!editTemplate) {
            edit_search.requestFocus()
            mActivity.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            )
        }

        fl_bottom.visibility = if (editTemplate) View.GONE else View.VISIBLE

        // Toggles delete mode on the adapter; the event is ignored before the adapter exists or if
        // the value is not a Boolean.
        LiveEventBus.get().with("edit_template").observe(this) {
            if (it is Boolean && mAdapter != null)
                mAdapter?.setDeleteState(it)
        }
        // showPop posts here after a new source is picked, which reloads the list with the new
        // fields.
        LiveEventBus.get().with("refresh_template_list").observe(this) {
            onRefresh()
        }
        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every text change reloads the list with the current query, and the clear button
                // shows only while text is present.
                btn_clear_edit.visibility = if (s.toString().isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                onRefresh()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })
    }

    override fun attachLayoutRes(): Int  = R.layout.fragment_template

    override fun loadListData(): Observable<BaseBean<List<TemplateListBean>>> {
        // Nulls are sent as "" except prodSourceType, which falls back to "1".
        return ApiManager.apiService.getTemplateList(
            type,
            1,
            edit_search.text.toString(),
            mProdSourceHosId ?: "",
            prodSourceType ?: "1",
            brandId ?: "",
            leadId)
    }

    /**
     * The adapter is built once with the source values current at that moment, so a later source
     * change only triggers notifyDataSetChanged and does not pass the new id, name or type.
     */
    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            mAdapter = TemplateAdapter(mActivity, editTemplate,
                type.toInt(),
                mProdSourceHosId ?: "",
                prodSourceHosName ?: "",
                prodSourceType ?: "",
                data
            ) { _, item ->
                ApiManager.apiService.delMobileTemplate(item?.templateId ?: "").subscribeOnMain(
                    mActivity, false,
                    {
                        // A successful delete reloads the list so the removed template disappears.
                        onRefresh()
                    }, onError = {
                        CustomToast(mActivity, it).show()
                    })
            }
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            // Adds a 12dp top gap only in select mode.
            recyclerView.setPadding(
                0,
                if (editTemplate) 0 else ScreenUtil.dip2px(
                    context,
                    12f
                ),
                0,
                0
            )
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun initListener() {
        btn_submit.setOnClickListener {
            // At least one template must be selected before submitting.
            if (mAdapter?.getMedicineData().isNullOrEmpty()) {
                CustomToast(mActivity, "请选择模板").show()
                return@setOnClickListener
            }
            // Product ids go as a JSON array, for example ["a","b"], and the type is read again
            // from the arguments, with any value other than "2" or "3" sent as "0".
            ApiManager.apiService.updateTemplateUseCount(
                    mProdSourceHosId ?: "",
                    Gson().toJson(mAdapter?.getMedicineData()?.map { it.prodId }?.toList()),
                    when (arguments?.getString("type") ?: "") {
                        "2" -> "2"
                        "3" -> "3"
                        else -> "0"
                    },
                    leadId
                ).subscribeOnMain(mActivity, false, {
                    // The result is returned on success and on error alike.
                    intentAction()
                }, onError = {
                    intentAction()
                })
        }
        btn_clear_edit.setOnClickListener {
            edit_search.setText("")
        }
        tv_brand_name.setOnClickListener {
            // With zero or one source there is nothing to switch to.
            if ((mParameterList?.size ?: 0) <= 1) return@setOnClickListener
            showPop()
        }
    }

    private fun showPop() {

        ClinicDialog(mActivity, mParameterList ?: arrayListOf()).builder()
            .setOnClick(object : ClinicDialog.ClickListener {
                override fun onclick(it: ParameterBean) {
                    // Updates all four source fields before posting, so the reload started by
                    // refresh_template_list reads the new values.
                    tv_brand_name.text = it?.prodSourceHosName ?: ""
                    mProdSourceHosId = it?.prodSourceHosId
                    prodSourceHosName = it?.prodSourceHosName
                    prodSourceType = it?.prodSourceType
                    brandId = it?.brandId
                    LiveEventBus.get().with("TEMPLATE_HOS").postValue(it)
                    LiveEventBus.get().with("refresh_template_list").postValue(it?.prodSourceHosId ?: "")
                }
            }).show()
    }

    /**
     * Only reached from submit after getMedicineData proved non-empty, which implies mAdapter
     * exists.
     */
    private fun intentAction() {
        val i = Intent()
        i.putExtra(
            "adviseType", when (type) {
                "2" -> Constant.SubjectType.WM
                "3" -> Constant.SubjectType.TCM
                else -> ChineseMedicineActivity::class.java
            }
        )
        i.putExtra("data", mAdapter!!.getMedicineData() as Serializable)
        i.putExtra("fromType", Constant.TemplateFromType.LIST)
        i.putExtra("remark", mAdapter!!.remark)
        i.putExtra("prodSourceHosId", mProdSourceHosId)
        i.putExtra("prodSourceHosName", prodSourceHosName)
        i.putExtra("prodSourceType", prodSourceType)
        mActivity.setResult(Activity.RESULT_OK, i)
        mActivity.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the keyboard raised in select mode when the view goes away.
        KeyBoardUtil.closeKeyBord(edit_search, mActivity)
    }

    override fun onDataEmpty() {
        // Edit mode adds a second line pointing to the add button below, and the retry action
        // reloads the list.
        progressLayout.showEmpty(
            if (editTemplate) "您尚未添加模板\n点击下方按钮添加" else "您尚未添加模板",
            R.mipmap.empty_topic
        ) {
            onRefresh()
        }
    }

}
