/*
 * Shows a list of AdviseExamineBean rows, fetched page by page with getWaitAuditPreCardList and
 * filtered by an integer type taken from the fragment arguments. The base list fragment drives the
 * cycle: loadListData fetches a page, addData appends it to the shared data list, isNoMoreData
 * classifies it, and setOrNotifyAdapter builds or refreshes the adapter. Tapping a row starts a
 * network call whose result picks the next screen. For type 1, preCardSelect chooses between two
 * detail screens; for any other type, the preCardPage response is assembled into a
 * DoctorAdviseDetail and an AdviseInfo for DoctorAdviseActivity.
 */
package com.selnevel.www.ui.prescription.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.Constant
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.activity.AdviceDetailActivity
import com.selnevel.www.ui.prescription.activity.DoctorAdviseActivity
import com.selnevel.www.ui.prescription.activity.PrescriptionDetailActivity
import com.selnevel.www.ui.prescription.adapter.AdviseExamineAdapter
import com.selnevel.www.ui.prescription.bean.AdviseExamineBean
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.widget.CustomToast
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain

class AdviseExamineFragment : BaseListFragment<BaseBean<List<AdviseExamineBean>>, AdviseExamineBean>() {

    /**
     * Read on first access only; newInstance stores the Int with putSerializable and getInt reads
     * the boxed value back. A fragment created without arguments throws from requireArguments the
     * first time type is used.
     */
    private val type: Int by lazy { requireArguments().getInt("type") }
    /**
     * Stays null until the first setOrNotifyAdapter call; after that, later calls only notify it.
     */
    private var mAdapter: AdviseExamineAdapter? = null

    companion object {
        /**
         * Use this factory so the type argument exists before type is first read.
         */
        fun newInstance(type: Int): Fragment {
            val fragment = AdviseExamineFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Calls onRefresh on every start, including when the user comes back from a launched detail
     * screen, so the list shows current data each time it becomes visible.
     */
    override fun onStart() {
        super.onStart()
        onRefresh()
    }

    /**
     * Empty because loading is triggered from onStart instead.
     */
    override fun lazyLoad() {

    }

    override fun loadListData(): Observable<BaseBean<List<AdviseExamineBean>>> {
        // page and INIT_PAGE_SIZE come from BaseListFragment; type is sent unchanged as the
        // filter.
        return ApiManager.apiService.getWaitAuditPreCardList(type, page, INIT_PAGE_SIZE)
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<List<AdviseExamineBean>>) {
        // Rows are appended whether or not isRefresh is set; a null data field appends nothing.
        data?.addAll(result.data ?: arrayListOf())
    }

    /**
     * Example: an empty or null first page gives EMPTY_DATA, an empty page 3 gives NO_MORE_DATA,
     * and any non-empty page gives NORMAL, even one shorter than the page size.
     */
    override fun isNoMoreData(result: BaseBean<List<AdviseExamineBean>>): Int {
        if (page == INIT_PAGE) {
            if (result.data.isNullOrEmpty()) {
                return EMPTY_DATA;
            }
        }
        if (result.data.isNullOrEmpty()) {
            return NO_MORE_DATA;
        } else {
            return NORMAL;
        }
    }

    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            // The click callback receives the tapped row and a prodSourceType; prodSourceType is
            // used only in the non-1 branch, where it is passed into AdviseInfo.
            mAdapter = AdviseExamineAdapter(mActivity, data) { examineInfo, prodSourceType ->
                if (type == 1) {
                    // A null preCardOrdId is sent as an empty string.
                    ApiManager.apiService.preCardSelect(examineInfo.preCardOrdId ?: "")
                            .subscribeOnMain(mActivity, onSuccess = { bean ->
                                if (bean.data != 10) {
                                    // Any result other than 10, including null, opens
                                    // AdviceDetailActivity; the two launch calls take the two ids
                                    // in opposite order.
                                    AdviceDetailActivity.launch(mActivity, examineInfo.preCardOrdId, examineInfo.inquiryOrdId)
                                } else {
                                    PrescriptionDetailActivity.launch(mActivity, examineInfo.inquiryOrdId, examineInfo.preCardOrdId)
                                }
                            }) { CustomToast(context, it).show() }
                } else {//其他
                    // The request carries only the row's two ids, under the keys preCardOrdId and
                    // inquiryOrdId.
                    val map: HashMap<String, Any> = hashMapOf()
                    map["preCardOrdId"] = examineInfo.preCardOrdId
                    map["inquiryOrdId"] = examineInfo.inquiryOrdId
                    ApiManager.apiService.preCardPage(map)
                            .subscribeOnMain(mActivity, onSuccess = { bean ->
                                val data = bean.data
                                val ordMobileDiagnosisDto = data?.ordMobileDiagnosisDto
                                if (ordMobileDiagnosisDto != null) {
                                    // Fills in patient fields before the editor opens: sex
                                    // defaults to "0" and age to "" when the user part is missing,
                                    // leadId comes from the row's doctorId, and diagnosisType is
                                    // fixed at 4.
                                    ordMobileDiagnosisDto.userSex = data!!.usrUserReqDto?.userSex ?: "0"
                                    ordMobileDiagnosisDto.age = data.usrUserReqDto?.age ?: ""
                                    ordMobileDiagnosisDto.leadId = examineInfo.doctorId
                                    ordMobileDiagnosisDto.diagnosisType = 4
                                }
                                val detail = DoctorAdviseDetail()
                                detail.ordMobileDiagnosisDto = ordMobileDiagnosisDto
                                var prodSourceHosId: String? = null
                                //中医
                                val ordTcmFeeResDtoList = data?.ordTcmResDto?.ordTcmFeeResDtoList
                                if (!ordTcmFeeResDtoList.isNullOrEmpty()) {
                                    // The five section blocks run in a fixed order, and each one
                                    // overwrites adviseType and prodSourceHosId. So the last
                                    // non-empty section wins. Example: a response with both TCM
                                    // and check lists ends with adviseType CHECKOUT and the first
                                    // check entry's prodSourceHosId, while detail still holds both
                                    // ordTcmResDto and ordCheckResDto.
                                    detail.adviseType = Constant.SubjectType.TCM
                                    detail.ordTcmResDto = data?.ordTcmResDto
                                    // Only the first fee group's prodSourceHosId is used.
                                    prodSourceHosId = ordTcmFeeResDtoList[0]?.prodSourceHosId
                                    // Marks every item in every fee group as EDIT; a fee group
                                    // with a null tcmList throws here.
                                    for (tcmFeeDto in detail.ordTcmResDto!!.ordTcmFeeResDtoList) {
                                        for (tcm in tcmFeeDto.tcmList!!) {
                                            tcm.operType = Constant.Type.EDIT
                                        }
                                    }
                                }
                                //西医
                                val ordWmFeeResDtoList = data?.ordWmResDto?.ordWmFeeResDtoList
                                if (!ordWmFeeResDtoList.isNullOrEmpty()) {
                                    detail.adviseType = Constant.SubjectType.WM
                                    detail.ordWmResDto = data?.ordWmResDto
                                    prodSourceHosId = ordWmFeeResDtoList[0]?.prodSourceHosId
                                    // Same marking for the western-medicine items; a null wmList
                                    // throws.
                                    for (wmFeeDto in detail.ordWmResDto!!.ordWmFeeResDtoList) {
                                        for (wm in wmFeeDto.wmList!!) {
                                            wm.operType = Constant.Type.EDIT
                                        }
                                    }
                                }
                                //检查
                                val ordCheckFeeResDtoList = data?.ordCheckResDto?.ordCheckFeeResDtoList
                                if (!ordCheckFeeResDtoList.isNullOrEmpty()) {
                                    detail.adviseType = Constant.SubjectType.CHECKOUT
                                    detail.ordCheckResDto = data?.ordCheckResDto
                                    prodSourceHosId = ordCheckFeeResDtoList[0]?.prodSourceHosId
                                    // Same marking for the check items; a null checkList throws.
                                    for (checkFeeDto in detail.ordCheckResDto!!.ordCheckFeeResDtoList) {
                                        for (check in checkFeeDto.checkList!!) {
                                            check.operType = Constant.Type.EDIT
                                        }
                                    }
                                }
                                //检验
                                val inspectList = data?.ordInspectResDto?.inspectList
                                if (!inspectList.isNullOrEmpty()) {
                                    detail.adviseType = Constant.SubjectType.INSPECT
                                    detail.ordInspectResDto = data?.ordInspectResDto
                                    prodSourceHosId = inspectList[0]?.prodSourceHosId
                                    // Here the outer list is named inspectList, and each element
                                    // holds its own inner inspectList of items to mark.
                                    for (inspectFeeDto in detail.ordInspectResDto!!.inspectList) {
                                        for (inspect in inspectFeeDto.inspectList!!) {
                                            inspect.operType = Constant.Type.EDIT
                                        }
                                    }
                                }
                                //治疗
                                val ordProjectFeeResDtoList = data?.ordProjectResDto?.ordProjectFeeResDtoList
                                if (!ordProjectFeeResDtoList.isNullOrEmpty()) {
                                    // Treatment is checked last, so when it is present it sets the
                                    // final adviseType and prodSourceHosId.
                                    detail.adviseType = Constant.SubjectType.TREATMENT
                                    detail.ordProjectResDto = data?.ordProjectResDto
                                    prodSourceHosId = ordProjectFeeResDtoList[0]?.prodSourceHosId
                                    for (projectFeeDto in detail.ordProjectResDto!!.ordProjectFeeResDtoList) {
                                        for (project in projectFeeDto.projectList!!) {
                                            project.operType = Constant.Type.EDIT
                                        }
                                    }
                                }
                                val info = AdviseInfo(examineInfo.brandId, examineInfo.userId, examineInfo.ryGroupId, examineInfo.inquiryOrdId,
                                        examineInfo.preCardOrdId, prodSourceHosId = prodSourceHosId,
                                        prodSourceType = prodSourceType)

                                DoctorAdviseActivity.launch(mActivity, info, detail)
                            }) { CustomToast(mActivity, it).show() }
                }
            }
            // The layout manager and adapter are attached only once, when the adapter is first
            // built.
            val manager = LinearLayoutManager(mActivity)
            recyclerView.layoutManager = manager
            recyclerView.adapter = mAdapter
        } else {
            // Later pages go into the same data list the adapter already holds, so notifying is
            // enough to show them.
            mAdapter!!.notifyDataSetChanged()
        }
    }
}
