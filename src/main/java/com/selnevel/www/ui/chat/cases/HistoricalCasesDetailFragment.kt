/*
 * Fetches one case's detail in a single request and flattens it into a list of typed rows for
 * HistoryCasesDetailAdapter. loadListData maps the response into a BaseBean of rows, and addData
 * appends them to the inherited data list. isNoMoreData turns the result into an empty, finished
 * or normal state. setOrNotifyAdapter binds the adapter to that same list once and only refreshes
 * it after that. Load-more is off, so every row comes from one response.
 */
package com.selnevel.www.ui.chat.cases

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.adapter.HistoryCasesDetailAdapter
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.utils.ScreenUtil

import io.reactivex.Observable

class HistoricalCasesDetailFragment : BaseListFragment<BaseBean<List<Any>>, Any>() {

    companion object {
        /**
         * Stores the id as a Serializable under "inquiryOrdId". The lazy property reads it back
         * with getString, which works because the value is a String.
         */
        fun newInstance(inquiryOrdId:String): HistoricalCasesDetailFragment? {
            val fragment = HistoricalCasesDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("inquiryOrdId",inquiryOrdId)
            fragment.arguments = bundle
            return fragment
        }
    }
    private val inquiryOrdId:String? by lazy {
        requireArguments().getString("inquiryOrdId");
    }
    private var mAdapter: HistoryCasesDetailAdapter?=null
    private var bean:DoctorAdviseDetailBean?=null;
    override fun initView(view: View) {
        super.initView(view)
        setLoadMoreEnable(false)
    }

    override fun loadListData(): Observable<BaseBean<List<Any>>> {
        val hashMap: MutableMap<String,Any> = HashMap<String,Any>()
        // A missing id is sent as "0".
        hashMap["inquiryOrdId"] = inquiryOrdId ?: "0"
        return ApiManager.getApiService().getHistoryDetail(hashMap).map { bean ->
            val result = BaseBean<List<Any>>()
            result.code = bean.code
            // Only the codes "00" and "0" build rows. Any other code keeps the code but leaves
            // data null, and isNoMoreData treats that like an empty result.
            if (result.code == "00"||result.code == "0"){
                this@HistoricalCasesDetailFragment.bean = bean.data
                val list:MutableList<Any> = ArrayList<Any>()
                bean.data?.apply {
                    // The diagnosis row is added only when the diagnosis and its inquiryOrdId both
                    // exist. First it takes age (default "") and sex (default "1") from the user
                    // part, and takes enclosure and description from the patient detail when that
                    // is present.
                    ordMobileDiagnosisDto?.inquiryOrdId?.let {
                        this.ordMobileDiagnosisDto.age = usrUserReqDto?.age ?: ""
                        this.ordMobileDiagnosisDto.userSex = usrUserReqDto?.userSex ?: "1"
                        this.usrPatientDetail?.let {
                            this.ordMobileDiagnosisDto.enclosure = this.usrPatientDetail.enclosure
                            this.ordMobileDiagnosisDto.description = this.usrPatientDetail.description
                        }
                        list.add(OrdPreviewPageDto.IndexOrdMobileDiagnosisDto(ordMobileDiagnosisDto))
                    }
                    // Each remaining section becomes a row only when its list is non-empty, and
                    // rows keep this fixed order. A null list throws at the !! and fails the
                    // request. For example, a diagnosis plus only a non-empty TCM list gives two
                    // rows.
                    if (ordWmResDto.ordWmFeeResDtoList!!.isNotEmpty()){
                        list.add(OrdPreviewPageDto.IndexOrdWmPrescriptionResDto(ordWmResDto))
                    }
                    if (ordTcmResDto.ordTcmFeeResDtoList!!.isNotEmpty()){
                        list.add(OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto(ordTcmResDto))
                    }
                    if (ordProjectResDto.ordProjectFeeResDtoList!!.isNotEmpty()){
                        list.add(OrdPreviewPageDto.IndexOrdMobileProjectResDto(ordProjectResDto))
                    }
                    if (ordCheckResDto.ordCheckFeeResDtoList!!.isNotEmpty()){
                        list.add(OrdPreviewPageDto.IndexOrdCheckAdviceResDto(ordCheckResDto))
                    }
                    if (ordInspectResDto.inspectList.isNotEmpty()){
                        list.add(OrdPreviewPageDto.IndexOrdMobileInspectResDto(ordInspectResDto))
                    }
                }
                result.data = list
            }
            result
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<Any>>) {
        data?.addAll(result.data ?: ArrayList<Any>())
    }

    override fun isNoMoreData(result: BaseBean<List<Any>>): Int {
        // On the first page a null or empty result means the empty state, while on a later page it
        // only means there is no more data.
        if (page == INIT_PAGE && result.data.isNullOrEmpty()) {
            return EMPTY_DATA
        }
        if (result.data.isNullOrEmpty()) {
            return NO_MORE_DATA
        }
        return NORMAL
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The adapter wraps the shared data list, so rows appended by addData appear after
            // notifyDataSetChanged.
            mAdapter = HistoryCasesDetailAdapter(mActivity, data)
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.setPadding(0,0,0,ScreenUtil.dip2px(context,24f))
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }


}
