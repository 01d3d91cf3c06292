/*
 * Shows a doctor's paged list of family-doctor orders and a switch that turns receiving such
 * orders on or off. initView loads the doctor's config first; when openFamilyDoctor is 1 it
 * enables pull-to-refresh and loads the list, otherwise it clears the list and shows the empty
 * view. Tapping the switch sends the flipped config to the server and reloads the config on
 * success, so the UI follows what the server returns. Adapter callbacks call loseOrder or
 * receiveOrder and refresh afterwards; a received order also opens a group chat.
 */
package com.selnevel.www.ui.family

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.utils.AnimatorUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.OnNoDoubleClickListener
import com.selnevel.www.widget.rong.ConnectRc
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

class FamilyDoctorFragment : BaseListFragment<BaseBean<MutableList<FamilyOrderList>>, FamilyOrderList>() {
    private var mAdapter: FamilyDoctorAdapter? = null

    private var userInfo: LoginBean? = null
    /**
     * Starts as a default instance and is replaced by the server's data in getConfig; if that data
     * is null, every later conf?. write is skipped.
     */
    var conf: FamilyOrderSetInfo? = FamilyOrderSetInfo()

    override fun initView(view: View) {
        super.initView(view)
        // Refreshes only while receiving is on, so events arriving while it is off do not load the
        // list.
        LiveEventBus.get().with("refresh_family_doc_number").observe(this, Observer {
            if (conf?.openFamilyDoctor == 1) onRefresh()
        })
        // Must be set before getConfig, whose request uses userInfo?.id; a null user sends the
        // string "null".
        userInfo = GlobalParam.getUserInfo()
        getConfig()
        this.view!!.findViewById<ImageButton>(R.id.btn_refresh).setOnClickListener {
            // Scrolls to the top before autoRefresh so the reloaded first page is what the user
            // sees.
            AnimatorUtil.showAnimation(mActivity, this.view!!.findViewById<ImageButton>(R.id.btn_refresh), R.anim.rotate)
            recyclerView.scrollToPosition(0)
            swipeLoadLayout.autoRefresh()
        }
        this.view!!.findViewById<ImageButton>(R.id.switch_receive).setOnClickListener (object : OnNoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                // Flip the receive switch and push the updated config to the server
                conf?.openFamilyDoctor = if (this@FamilyDoctorFragment.view!!.findViewById<ImageButton>(R.id.switch_receive).isSelected) 0 else 1
                // The whole conf object is sent as JSON, including doctorId and any notify value
                // stored by the event bus; on success getConfig rereads it and resets the switch
                // and list.
                ApiManager.getApiService().setDoctorConfig(Gson().toJson(conf)
                    .toRequestBody("application/json;charset=utf-8".toMediaType()))
                    .subscribeOnMain(mActivity, false, {
                        getConfig()
                    }) {
                        CustomToast(mActivity, it).show()
                    }
            }
        })
        // Only Int payloads are stored, and they go to the server with the next switch change.
        LiveEventBus.get().with("family_doctor_notify").observe(this, Observer { it ->
            if (it is Int){
                conf?.familyDcotorNotify = it
            }
        })
    }

    fun getConfig() {
        // For user id 42 the request carries "42".
        ApiManager.getApiService().getDoctorConfig(userInfo?.id.toString())
        .subscribeOnMain(mActivity, onSuccess = {
            conf = it.data
            conf?.doctorId = userInfo?.id.toString()
            if (conf?.openFamilyDoctor == 1) {
                view!!.findViewById<ImageButton>(R.id.switch_receive).isSelected = true
                view!!.findViewById<ImageButton>(R.id.btn_refresh).visibility = View.VISIBLE
                setRefreshEnable(true)
                onRefresh()
            } else {
                view!!.findViewById<ImageButton>(R.id.switch_receive).isSelected = false
                view!!.findViewById<ImageButton>(R.id.btn_refresh).visibility = View.GONE
                setRefreshEnable(false)
                // With receiving off, existing orders are cleared and the empty placeholder
                // replaces them.
                mAdapter?.clearData()
                progressLayout.showEmpty("暂无订单～", R.mipmap.pic_empty_order)
            }
        }){
            CustomToast(mActivity, it).show()
        }
    }

    companion object {
        fun newInstance(): FamilyDoctorFragment {
            return FamilyDoctorFragment()
        }
    }

    override fun loadListData(): Observable<BaseBean<MutableList<FamilyOrderList>>> {
        // Fetches 20 orders per page and copies only code and dataList into the list wrapper the
        // base class expects.
        return ApiManager.getApiService().getPersonInfo(page, 20).map<BaseBean<MutableList<FamilyOrderList>>> {
            val b = BaseBean<MutableList<FamilyOrderList>>()
            b.code = it.code
            b.data = it.data?.dataList?.toMutableList()
            b
        }
    }

    /**
     * Page INIT_PAGE with an empty or null list gives EMPTY_DATA; a later empty page gives
     * NO_MORE_DATA; any non-empty page gives NORMAL, even one with fewer than 20 items.
     */
    override fun isNoMoreData(result: BaseBean<MutableList<FamilyOrderList>>): Int {
        if (page == INIT_PAGE && (result.data.isNullOrEmpty())) {
            return EMPTY_DATA
        }
        if (result.data.isNullOrEmpty()) {
            return NO_MORE_DATA
        }
        return NORMAL
    }

    override fun setOrNotifyAdapter() {
        // The adapter is built once over the shared data list; later calls only notify it of
        // changes.
        if (mAdapter == null) {
            mAdapter = FamilyDoctorAdapter(mActivity,
                data,
                { id ->
                    ApiManager.getApiService().loseOrder(id)
                        .subscribeOnMain(mActivity, onSuccess = {
                            onRefresh()
                        }) {
                            CustomToast(mActivity, it).show()
                        }
                },
                { id ->
                    ApiManager.getApiService().receiveOrder(id)
                        .subscribeOnMain(mActivity, onSuccess = {
                            onRefresh()
                            val info = it.data
                            info?.mSelf = "1"
                            info?.prescriptionAuth = "1"
                            val bundle = Bundle()
                            bundle.putSerializable("conversationInfo", info)
                            ConnectRc.startChatGroup(context, info?.targetId, info?.patientName, info?.patientHeadUrl, bundle)
                        }) {
                            CustomToast(mActivity, it).show()
                        }
                },
            )
            // Adds 12dp of bottom padding below the last order.
            recyclerView.setPadding(0, 0, 0, ScreenUtil.dip2px(context, 12f))
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<FamilyOrderList>>) {
        // Appends the page whatever isRefresh is; a null page adds nothing.
        data?.addAll(result.data ?: ArrayList())
    }

    override fun onDataEmpty() {
        progressLayout.showEmpty("暂无订单～", R.mipmap.pic_empty_order)
    }

    /**
     * Left empty because loading starts from getConfig in initView, not from lazy loading.
     */
    override fun lazyLoad() {
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_family_doctor
    }
}
