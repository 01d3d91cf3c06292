/*
 * Shows a read-only preview of a prescription card as a single list. The two order ids come in
 * through newInstance arguments and are read in initView, and every onStart triggers a refresh.
 * loadListData fetches the card and flattens its sections into a mixed list of OrdPreviewPageDto
 * wrapper rows. It also records the response bean in info, and that bean decides the bottom
 * padding when setOrNotifyAdapter first builds the adapter. isNoMoreData, addData and
 * setOrNotifyAdapter are BaseListFragment overrides that classify the result, append it to data
 * and bind or refresh the list.
 */
package com.selnevel.www.ui.chat.cases

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnevel.www.R
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.adapter.MedicalAdviceDetailAdapter
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.utils.ScreenUtil

import io.reactivex.Observable

/**
 * 病例纸上的预览处方
 */
class MedicalAdviceDetailFragment:BaseListFragment<BaseBean<List<Any>>, Any>(){

    /**
     * Built on the first setOrNotifyAdapter call and only notified on later calls.
     */
    private var mAdapter: MedicalAdviceDetailAdapter?=null

    /**
     * Set in initView; if still null, loadListData sends "0" in its place.
     */
    private var preCardOrdId:String?=null
    private var inquiryOrdId:String?=null

    companion object{
        /**
         * The ids are stored with putSerializable but read back with getString, which returns them
         * because the stored values are Strings.
         */
        fun newInstance(preCardOrdId:String,inquiryOrdId:String):MedicalAdviceDetailFragment{
            val fragment= MedicalAdviceDetailFragment()

            val bundle=Bundle()
            bundle.putSerializable("preCardOrdId",preCardOrdId)
            bundle.putSerializable("inquiryOrdId",inquiryOrdId)

            fragment.arguments=bundle
            return fragment
        }
    }

    /**
     * Left empty because loading is started from onStart instead.
     */
    override fun lazyLoad() {
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_medical_advise
    }

    override fun initView(view: View) {
        super.initView(view)
        // The whole preview arrives in one response, so load-more stays off.
        setLoadMoreEnable(false)

        preCardOrdId=requireArguments().getString("preCardOrdId")
        inquiryOrdId=requireArguments().getString("inquiryOrdId")
    }

    override fun onStart() {
        super.onStart()
        // Reloads the preview each time the fragment starts again, for example after returning
        // from another screen.
        onRefresh()
    }

    override fun loadListData(): Observable<BaseBean<List<Any>>> {
        val map=HashMap<String,Any>()
        map["preCardOrdId"]= preCardOrdId ?: "0"
        map["inquiryOrdId"]= inquiryOrdId ?: "0"

        // The response is rewrapped. Only code "00" or "0" fills data; for any other code data
        // stays unset, and isNoMoreData then reports EMPTY_DATA on the first page.
        return ApiManager.getApiService().preCardPage(map).map {
            val baseBean=BaseBean<List<Any>>()
            baseBean.code=it.code
            if(baseBean.code=="00"||baseBean.code=="0"){
                val list=ArrayList<Any>()
                val bean=it.data as DoctorAdviseDetailBean?
                if(bean!=null){
                    // Kept for setOrNotifyAdapter, which derives the bottom padding from it.
                    info=bean
                    isCloseInquiryOrd="0"

                    //处方信息
                    if(bean.ordMobilePreCard!=null){
                        val indexOrdMobilePreCard=OrdPreviewPageDto.IndexOrdMobilePreCard(bean.ordMobilePreCard)
                        list.add(indexOrdMobilePreCard)
                    }

                    //患者信息
                    if(bean.usrUserReqDto!=null){
                        val indexUsrPatientDetail=OrdPreviewPageDto.IndexUsrPatientDetail(bean.usrUserReqDto)
                        list.add(indexUsrPatientDetail)
                    }

                    //问诊单
                    if(bean.ordMobileDiagnosisDto?.inquiryOrdId!=null){
                        bean.ordMobileDiagnosisDto.ordState=bean.ordMobilePreCard.ordState
                        val indexMobileDiagnosisDto=OrdPreviewPageDto.IndexOrdMobileDiagnosisDto(bean.ordMobileDiagnosisDto)
                        list.add(indexMobileDiagnosisDto)
                    }

                    //西药
                    if(bean.ordWmResDto.ordWmFeeResDtoList!!.isNotEmpty()){
                        val indexOrdMobileTcmDto=OrdPreviewPageDto.IndexOrdWmPrescriptionResDto(bean.ordWmResDto)
                        list.add(indexOrdMobileTcmDto)
                    }

                    //中医
                    if(bean.ordTcmResDto.ordTcmFeeResDtoList!!.isNotEmpty()){
                        val indexOrdMobileTcmDto=OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto(bean.ordTcmResDto)
                        list.add(indexOrdMobileTcmDto)
                    }

                    //项目
                    if(bean.ordProjectResDto.ordProjectFeeResDtoList!!.isNotEmpty()){
                        val indexOrdMobileProjectResDto=OrdPreviewPageDto.IndexOrdMobileProjectResDto(bean.ordProjectResDto)
                        list.add(indexOrdMobileProjectResDto)
                    }

                    //检查
                    if(bean.ordCheckResDto.ordCheckFeeResDtoList!!.isNotEmpty()){
                        val indexOrdCheckAdviceResDto=OrdPreviewPageDto.IndexOrdCheckAdviceResDto(bean.ordCheckResDto)
                        list.add(indexOrdCheckAdviceResDto)
                    }

                    //化验
                    if(bean.ordInspectResDto.inspectList!!.isNotEmpty()){
                        val indexOrdMobileInspectResDto=OrdPreviewPageDto.IndexOrdMobileInspectResDto(bean.ordInspectResDto)
                        list.add(indexOrdMobileInspectResDto)
                    }
                }
                // On success data is always a list, even an empty one when the bean is null.
                baseBean.data=list
            }
            baseBean
        }
    }

    private var info: DoctorAdviseDetailBean?=null
    private var isCloseInquiryOrd=""

    //是否关闭问诊单信息
    private fun getIsCloseInquiryOrd(info: DoctorAdviseDetailBean?):String {
        // Returns "1" only when info's flag is "1" and payType is null or "0". For example, flag
        // "1" with payType "1" gives "0", and a null info gives "0".
        var isCloseInquiryOrd="0"
        if(info==null){
            isCloseInquiryOrd="0"
        }else{
            isCloseInquiryOrd=info.isCloseInquiryOrd ?: "0"
        }

        if(isCloseInquiryOrd=="1"&&(info?.payType == null || info?.payType =="0")){
            isCloseInquiryOrd="1"
        }else{
            isCloseInquiryOrd="0"
        }

        return isCloseInquiryOrd
    }

    override fun isNoMoreData(result: BaseBean<List<Any>>): Int {
        // Because load-more is off, the first-page branch is the one normally reached, and a null
        // or empty list yields EMPTY_DATA.
        return if (page == INIT_PAGE) {
            if(result.data.isNullOrEmpty()){
                return EMPTY_DATA
            }else{
                NORMAL
            }
        }else{
            if(result.data.isNullOrEmpty()){
                NO_MORE_DATA
            }else{
                NORMAL
            }
        }
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter receives the isCloseInquiryOrd value current at creation; later reloads
            // don't pass a new value to it.
            mAdapter = MedicalAdviceDetailAdapter(mActivity as Context, isCloseInquiryOrd,data as MutableList<Any>)
            recyclerView.layoutManager = LinearLayoutManager(mActivity as Context)

            // Adds 65dp of bottom padding when getIsCloseInquiryOrd returns "1", otherwise 0. This
            // is decided only when the adapter is first created.
            recyclerView.setPadding(0,0,0, ScreenUtil.dip2px(mActivity as Context, if (getIsCloseInquiryOrd(info) == "1") 65f else 0f))

            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<Any>>) {
        // isRefresh is not used here; a null result list appends nothing.
        data?.addAll(result.data ?: ArrayList())
    }
}
