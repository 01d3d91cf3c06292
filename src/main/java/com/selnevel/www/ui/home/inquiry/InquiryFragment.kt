/*
 * Shows one of two inquiry-form lists from the API, picked by the fragment's "type" argument, and
 * lets the user create, copy, share or delete forms. The base list class's hooks carry the data:
 * loadListData gives the request, isNoMoreData sorts the result into empty, ended or normal,
 * addData appends into the shared data list, and setOrNotifyAdapter binds that list to the
 * adapter. privateForm is the one value shared by the request, the create button, the adapter and
 * the empty message.
 */
package com.selnevel.www.ui.home.inquiry

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.adapter.InquiryAdapter
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.ui.patient.ShareNewPatientListActivity
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain

class InquiryFragment : BaseListFragment<BaseBean<List<UsrMobileVisitForm>>, UsrMobileVisitForm>() {
    /**
     * Reloading on every start refreshes the list after returning from the create or share
     * screens.
     */
    override fun onStart() {
        super.onStart()
        onRefresh()
    }

    companion object {
        /**
         * The "type" value is read back only by privateForm, so fragments made without this
         * factory fail there on first use.
         */
        fun newInstance(type: Int): Fragment {
            val fragment = InquiryFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_inquiry_list
    }

    /**
     * Left empty because onStart already triggers the load.
     */
    override fun lazyLoad() {
    }

    private var mAdapter: InquiryAdapter? = null

    /**
     * Maps the argument to a list id, for example type 0 gives 1 and type 1 or 2 gives 0.
     */
    private val privateForm by lazy {
        requireArguments().getInt("type").let {
            if (it == 0) {
                1
            } else {
                0
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // The whole list comes from one request, so paging is turned off.
        setLoadMoreEnable(false)

        requireView().findViewById<ImageButton>(R.id.btn_create_inquiry).visibility =
                if (privateForm == 1) View.VISIBLE else View.GONE

        requireView().findViewById<ImageButton>(R.id.btn_create_inquiry).setOnClickListener {
            // The first choice opens a blank form in mode 1; the second fetches list 0, lets the
            // user pick a form and opens a copy of it in mode 2.
            InquiryCreateDialog(mActivity, {
                InquiryCreateActivity.launch(mActivity, UsrMobileVisitForm(), 1)
            }, {
                ApiManager.apiService.getInquiryList(0).subscribeOnMain(mActivity, true, onSuccess = {
                    InquirySelectDialog(mActivity, "选择要添加的表单", it.data, itemClick = {
                        //复制一份
                        it.mobileVisitFormId = null
                        InquiryCreateActivity.launch(mActivity, it, 2)
                    }).show()
                }, onError = {
                    CustomToast(mActivity, it).show()
                })

            }).show()
        }

    }


    override fun loadListData(): Observable<BaseBean<List<UsrMobileVisitForm>>> {
        return ApiManager.apiService.getInquiryList(privateForm)
    }


    override fun isNoMoreData(result: BaseBean<List<UsrMobileVisitForm>>): Int {
        // An empty first page shows the empty state, while an empty later page only ends loading.
        if (page == INIT_PAGE && result.data.isNullOrEmpty()) {
            return EMPTY_DATA
        }
        if (result.data.isNullOrEmpty()) {
            return NO_MORE_DATA
        }

        return NORMAL
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built once over the same data list, so later loads only need a notify.
        if (mAdapter == null) {
            mAdapter = InquiryAdapter(mActivity, privateForm, data) { form ->
                InquiryClickDialog(mActivity, form, {
                    // A null title is passed as an empty string.
                    ShareNewPatientListActivity.launch(
                        mActivity, it.title ?: "", Constant.SharePatientType.INQUIRY,
                        it.mobileVisitFormId
                    )
                }, {
                    initDeleteDialog(it.mobileVisitFormId)
                }).show()

            }
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    fun initDeleteDialog(mobileVisitFormId: String) {
        val dialog = MessageDialog.Builder(mActivity)
        dialog.setMessage("确认删除？")
        dialog.setCommit("确定", object : MessageDialog.OnClickListener {
            override fun onClick(context: MessageDialog.Builder?) {
                // The confirm dialog closes before the request, and a successful delete reloads
                // the list.
                context!!.dismiss()
                ApiManager.apiService.deleteInquiry(mobileVisitFormId).subscribeOnMain(mActivity, onSuccess = {
                    onRefresh()
                }, onError = {
                    CustomToast(mActivity, it).show()
                })
            }
        })
        dialog.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(context: MessageDialog.Builder?) {
                context!!.dismiss()
            }
        })
        dialog.show()
    }


    override fun addData(isRefresh: Boolean, result: BaseBean<List<UsrMobileVisitForm>>) {
        // A null result adds nothing instead of failing.
        data?.addAll(result.data ?: ArrayList())
    }

    override fun onDataEmpty() {
        // Only list 1 mentions the create button, since only it shows that button.
        progressLayout.showEmpty(if (privateForm == 1) "暂无问诊单，点击下方按钮创建" else "暂无问诊单", R.mipmap.ic_inquiry_empty)
    }


}
