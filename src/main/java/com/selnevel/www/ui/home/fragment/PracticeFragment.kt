/*
 * Shows a fixed list of two practice sites whose details are written in the code, with load-more
 * and refresh turned off. lazyLoad builds the adapter straight from that list instead of starting
 * a request. Meanwhile, loadListData returns an observable that never emits and addData adds
 * nothing. Tapping a row opens PracticeDetailActivity for that entry.
 */
package com.selnevel.www.ui.home.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.ui.home.activity.PracticeDetailActivity
import com.selnevel.www.ui.home.adapter.PracticeAdapter
import com.selnevel.www.ui.home.bean.PracticeListBean
import io.reactivex.Observable

/**
 * @ClassName:      PracticeFragment
 * @Description:   众医院列表界面类
 */
class PracticeFragment : BaseListFragment<BaseBean<List<PracticeListBean>>, PracticeListBean>(){
    private var mAdapter: PracticeAdapter? = null
    override fun initView(view: View) {
        super.initView(view)
        // With both switched off, the list is filled only through lazyLoad.
        setLoadMoreEnable(false)
        setRefreshEnable(false)

    }

    /**
     * super is not called, so the adapter is set up directly from data_2 on the first lazy load.
     */
    override fun lazyLoad() {
       setOrNotifyAdapter()
    }

    override fun loadListData(): Observable<BaseBean<List<PracticeListBean>>> {
        // The empty emitter body never emits, errors or completes.
        return Observable.create {  }
    }

    override fun isNoMoreData(result: BaseBean<List<PracticeListBean>>): Int {
        return when {
            // A first page with no data gives EMPTY_DATA, and a later empty page gives
            // NO_MORE_DATA.
            page == INIT_PAGE && (result.data.isNullOrEmpty()) -> EMPTY_DATA
            result.data.isNullOrEmpty() -> NO_MORE_DATA
            else -> NORMAL
        }
    }


    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter receives one list built by the data_2 getter. Later notifyDataSetChanged
            // calls redraw that same list.
            mAdapter = PracticeAdapter(mActivity!!, data_2){

               PracticeDetailActivity.launch(mActivity!!,it!!)
            }
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<PracticeListBean>>) {
    }

    /**
     * The getter builds a new two-entry list on every read. Each entry passes name, description,
     * address, hours and phone in that order.
     */
    private val data_2: MutableList<PracticeListBean>
        get() = arrayListOf(
            PracticeListBean(
                "示例健康 • 甲站",
                "全科：全科主要提供常见病的诊治以及慢性病的管理，为周边居民提供触手可及、温暖可信的全科医疗服务。\n\n中医科：中医科包含中医内治和针灸推拿科，医师经验丰富、操作熟练，可以针对常见病，甚至疑难病提供养生保健、中药汤剂以及针灸推拿等医疗服务。\n\n男科：男科是示例健康甲站多点医生工作站的代表性科室之一，目前有张甲教授、李乙教授、王丙主任以及刘庚医师等名医坐诊，并且相应设备配备齐全，可提供常见男科疾病的诊治服务。\n\n妇科：目前妇科主要坐诊专家是浙江省名中医孙戊教授，孙戊教授医术精湛、医德高尚，擅长各种妇科常见病、多发病的诊治。\n\n皮肤科：皮肤科现在主要坐诊专家是周己医生，他是杭州市第一人民医院皮肤科创始人，经验丰富，而且可以使用英语进行流利地交流，擅长各种皮肤科疾病的诊治。",
                "示例市示例路1号",
                "08:00~21:00",
                "0000 - 12345678"
            ),
            PracticeListBean(
                "示例健康 • 乙站",
                "示例健康乙站是以儿科特色为主的家庭诊所，开设儿科、内科、中医科、检验科，为周边家庭提供连续性、综合性的医疗健康服务和预防指导。作为基层医疗的补充，乙站拥有非常优秀的全职医生团队，配合多点执业专家，承载了维护周边居民健康的责任，诊所全职医生全天候为邻里健康保驾护航，并特邀浙一、浙二、省儿保等专家定期坐诊。",
                "示例市示例路2号",
                "08:00~21:00",
                "0000 - 87654321 / 10000000000"
            )
        )

    companion object {
        fun newInstance(): PracticeFragment {
            return PracticeFragment()
        }
    }
}
