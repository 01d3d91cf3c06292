/*
 * Shows one prescription as a list of sections loaded from the server, and lets the doctor either
 * void it or open it again for re-prescribing. loadListData fetches the record by preCardOrdId and
 * inquiryOrdId, stores the response body in info, and turns it into ordered section wrappers.
 * addData appends those wrappers, then sets the submit label and status banner from info.
 * setOrNotifyAdapter binds the wrappers to the list. The submit click reads the label that addData
 * wrote: the void label leads to cancelPreCard and a reload, and any other label copies info into
 * a DoctorAdviseDetail for DoctorAdviseActivity. So info must be loaded before the click can do
 * anything.
 */
package com.selnevel.www.ui.prescription.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.Constant
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.activity.DoctorAdviseActivity
import com.selnevel.www.ui.prescription.adapter.AdviceDetailAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.ui.prescription.bean.PrescriptionAuthEnum
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * A single-page list screen whose rows are untyped section wrappers (Any), so the response data is
 * a mutable list of Any.
 */
class AdviceDetailFragment : BaseListFragment<BaseBean<MutableList<Any>?>, Any>() {
    /**
     * Sent by loadListData (with "0" when null) and by cancelPreCard (with "" when null).
     */
    private var preCardOrdId: String? = null
    private var inquiryOrdId: String? = null

    private var mAdapter: AdviceDetailAdapter? = null
    /**
     * The last successful response body, written inside loadListData's map step. It stays null
     * until the first load succeeds, and the submit click ignores re-prescribing while it is null.
     */
    private var info: DoctorAdviseDetailBean? = null

    companion object {
        /**
         * Both ids go in as serializable values but initView reads them back with getString, which
         * works because the stored values are Strings.
         */
        fun newInstance(preCardOrdId: String, inquiryOrdId: String): AdviceDetailFragment {
            val fragment = AdviceDetailFragment()
            val args = Bundle()
            args.putSerializable("preCardOrdId", preCardOrdId)
            args.putSerializable("inquiryOrdId", inquiryOrdId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_medical_advise_detail
    }

    override fun initView(view: View) {
        super.initView(view)
        // The whole prescription comes back in one response, so paging past the first page is
        // turned off.
        setLoadMoreEnable(false)
        preCardOrdId = requireArguments().getString("preCardOrdId")
        inquiryOrdId = requireArguments().getString("inquiryOrdId")

        requireView().findViewById<TextView>(R.id.btn_submit).isSelected = true
        requireView().findViewById<TextView>(R.id.btn_submit).run {
            setOnClickListener {
                // The action depends on the label that addData set: "作废处方" (void prescription)
                // opens the confirm dialog, and anything else starts re-prescribing. Any change to
                // the labels in addData must keep this comparison in step.
                if (requireView().findViewById<TextView>(R.id.btn_submit).text.toString() == "作废处方") {
                    initDeleteDialog()
                } else if (info != null) {
                    // When there are any TCM fee entries, the server permission check in
                    // getPrescriptionAuth takes over and the rest of this handler is skipped.
                    info?.ordTcmResDto?.ordTcmFeeResDtoList?.also {
                        if (it.isNotEmpty()) {
                            getPrescriptionAuth()
                            return@setOnClickListener
                        }
                    }
                    // Never assigned, so every loop below sets the prescription and fee-detail ids
                    // to null on each entry and each child.
                    var prescriptionOrdId: String? = null
                    //处方诊断信息
                    info?.ordMobileDiagnosisDto?.run {
                        age = info?.usrUserReqDto?.age ?: ""
                        doctorId = GlobalParam.userInfo?.id.toString()
                        mSelf = if (leadId == GlobalParam.userInfo?.id.toString()) "1" else "0"
                        prescriptionAuth = MyApplication.prescriptionAuth
                    }

                    val detail = DoctorAdviseDetail()
                    //处方诊断信息
                    detail.ordMobileDiagnosisDto = info?.ordMobileDiagnosisDto
                    //西药处方处理
                    var productSourceId: String? = null
                    // Picks the section in priority order: western medicine first, then TCM.
                    // Otherwise check, inspect and treatment are each handled if present, and a
                    // later one overwrites adviseType and productSourceId. For example, with both
                    // check and treatment items the detail carries both dtos, but adviseType is
                    // TREATMENT and the source hospital comes from the first treatment entry.
                    if (!info?.ordWmResDto?.ordWmFeeResDtoList.isNullOrEmpty()) {
                        //添加处方ID
                        foreach@ for (parent in info?.ordWmResDto?.ordWmFeeResDtoList ?: mutableListOf()) {
                            parent.prescriptionOrdId = prescriptionOrdId
                            parent.wmList?.forEach { child ->
                                child.feeDetailOrdId = prescriptionOrdId
                                child.prescriptionOrdId = prescriptionOrdId
                            }
                        }
                        detail.adviseType = Constant.SubjectType.WM
                        detail.ordWmResDto = info?.ordWmResDto
                        // Only the first prescription group's source hospital is passed on, even
                        // when there are several groups.
                        productSourceId = info?.ordWmResDto?.ordWmFeeResDtoList?.get(0)?.prodSourceHosId
                        // Every child is marked as an add operation, so the target screen sees all
                        // items as newly added.
                        detail.ordWmResDto.ordWmFeeResDtoList.forEach { parent ->
                            parent.wmList!!.forEach { child ->
                                child.operType = Constant.Type.ADD
                            }
                        }
                    } else if (!info?.ordTcmResDto?.ordTcmFeeResDtoList.isNullOrEmpty()) {
                        //处理中医
                        info?.ordTcmResDto?.ordTcmFeeResDtoList?.forEach { parent ->
                            parent.prescriptionOrdId = prescriptionOrdId
                            // TCM groups also carry a nested prescription object whose id must be
                            // cleared along with the group and its items.
                            parent.ordMobilePrescription.prescriptionOrdId = prescriptionOrdId
                            parent.tcmList?.forEach { child ->
                                child.feeDetailOrdId = prescriptionOrdId
                                child.prescriptionOrdId = prescriptionOrdId
                            }
                        }
                        detail.adviseType = Constant.SubjectType.TCM
                        detail.ordTcmResDto = info?.ordTcmResDto
                        productSourceId = info?.ordTcmResDto?.ordTcmFeeResDtoList?.get(0)?.prodSourceHosId
                        detail.ordTcmResDto.ordTcmFeeResDtoList.forEach { parent ->
                            parent.tcmList!!.forEach { child ->
                                child.operType = Constant.Type.ADD
                            }
                        }
                    } else {
                        //处理检查
                        if (!info?.ordCheckResDto?.ordCheckFeeResDtoList.isNullOrEmpty()) {
                            // Ids are cleared the same way as for the western-medicine groups.
                            info?.ordCheckResDto?.ordCheckFeeResDtoList?.forEach { parent ->
                                parent.prescriptionOrdId = prescriptionOrdId
                                parent.checkList?.forEach { child ->
                                    child.feeDetailOrdId = prescriptionOrdId
                                    child.prescriptionOrdId = prescriptionOrdId
                                }
                            }
                            detail.adviseType = Constant.SubjectType.CHECKOUT
                            detail.ordCheckResDto = info?.ordCheckResDto
                            productSourceId = info?.ordCheckResDto?.ordCheckFeeResDtoList?.get(
                                0
                            )?.prodSourceHosId
                            detail.ordCheckResDto.ordCheckFeeResDtoList.forEach { parent ->
                                parent.checkList!!.forEach { child ->
                                    child.operType = Constant.Type.ADD
                                }
                            }
                        }
                        //处理检验
                        if (!info?.ordInspectResDto?.inspectList.isNullOrEmpty()) {
                            // Here the outer list and each entry's child list are both named
                            // inspectList.
                            info?.ordInspectResDto?.inspectList?.forEach { parent ->
                                parent.prescriptionOrdId = prescriptionOrdId
                                parent.inspectList?.forEach { child ->
                                    child.feeDetailOrdId = prescriptionOrdId
                                    child.prescriptionOrdId = prescriptionOrdId
                                }
                            }
                            detail.adviseType = Constant.SubjectType.INSPECT
                            detail.ordInspectResDto = info?.ordInspectResDto
                            productSourceId = info?.ordInspectResDto?.inspectList?.get(
                                0
                            )?.prodSourceHosId
                            detail.ordInspectResDto.inspectList.forEach { parent ->
                                parent.inspectList!!.forEach { child ->
                                    child.operType = Constant.Type.ADD
                                }
                            }
                        }
                        //处理治疗
                        if (!info?.ordProjectResDto?.ordProjectFeeResDtoList.isNullOrEmpty()) {
                            // Treatment groups are processed last, so their type and source
                            // hospital win over check and inspect.
                            info?.ordProjectResDto?.ordProjectFeeResDtoList?.forEach { parent ->
                                parent.prescriptionOrdId = prescriptionOrdId
                                parent.projectList?.forEach { child ->
                                    child.feeDetailOrdId = prescriptionOrdId
                                    child.prescriptionOrdId = prescriptionOrdId
                                }
                            }
                            detail.adviseType = Constant.SubjectType.TREATMENT
                            detail.ordProjectResDto = info?.ordProjectResDto
                            productSourceId = info?.ordProjectResDto?.ordProjectFeeResDtoList?.get(
                                0
                            )?.prodSourceHosId
                            detail.ordProjectResDto.ordProjectFeeResDtoList.forEach { parent ->
                                parent.projectList!!.forEach { child ->
                                    child.operType = Constant.Type.ADD
                                }
                            }
                        }
                    }
                    // Missing patient fields become empty strings rather than nulls in AdviseInfo.
                    val brandId = info?.usrUserReqDto?.brandId ?: ""
                    val userId = info?.usrUserReqDto?.userId ?: ""
                    val targetId = info?.usrUserReqDto?.targetId ?: ""
                    DoctorAdviseActivity.launch(
                        mActivity,
                        AdviseInfo(
                            brandId = brandId,
                            userId = userId,
                            targetId = targetId,
                            inquiryOrdId = inquiryOrdId,
                            prodSourceHosId = productSourceId
                        ),
                        detail
                    )
                    // Closes the hosting activity once the editor is launched, so going back does
                    // not return to this detail screen.
                    mActivity.finish()
                }
            }
        }
    }

    /**
     * Asks the server which prescription types the current doctor may issue for this brand and
     * lead doctor. If the answer is empty, or its comma-separated list lacks the TCM type, the
     * no-permission dialog is shown. Otherwise a TCM-only detail is built and launched as in the
     * click handler. Network errors are shown as a toast.
     */
    private fun getPrescriptionAuth() {
        ApiManager.getApiService()
            .getPrescriptionAuth(
                info?.ordMobileDiagnosisDto?.brandId ?: "",
                GlobalParam.userInfo?.id.toString(),
                info?.ordMobileDiagnosisDto?.leadId ?: ""
            )
            .subscribeOnMain(
                mActivity,
                onSuccess = {
                    if (it.data?.prescriptionAuth.isNullOrEmpty()) {
                        initNoPrescriptionDialog()
                    } else {
                        // Always null, so the TCM ids below are cleared exactly as in the click
                        // handler.
                        var prescriptionOrdId: String? = null
                        //处方诊断信息
                        info?.ordMobileDiagnosisDto?.run {
                            // Same diagnosis fill as the click handler, including the mSelf
                            // "1"/"0" rule.
                            age = info?.usrUserReqDto?.age ?: ""
                            doctorId = GlobalParam.userInfo?.id.toString()
                            mSelf = if (leadId == GlobalParam.userInfo?.id.toString()) "1" else "0"
                            prescriptionAuth = MyApplication.prescriptionAuth

                        }

                        val detail = DoctorAdviseDetail()
                        //处方诊断信息
                        detail.ordMobileDiagnosisDto = info?.ordMobileDiagnosisDto

                        // Exact matching after splitting on commas, with no trimming. For example,
                        // "a,b" gives ["a","b"], but "a, b" gives " b", which would not match "b".
                        if (it.data?.prescriptionAuth?.split(",")?.toList()
                                ?.contains(PrescriptionAuthEnum.TCM.type) == true
                        ) {
                            //处理中医
                            var productSourceId: String?
                            info?.ordTcmResDto?.ordTcmFeeResDtoList?.forEach { parent ->
                                parent.prescriptionOrdId = prescriptionOrdId
                                parent.ordMobilePrescription.prescriptionOrdId = prescriptionOrdId
                                parent.tcmList?.forEach { child ->
                                    child.feeDetailOrdId = prescriptionOrdId
                                    child.prescriptionOrdId = prescriptionOrdId
                                }
                            }
                            detail.adviseType = Constant.SubjectType.TCM
                            detail.ordTcmResDto = info?.ordTcmResDto
                            // Uses the source hospital of the first TCM group only.
                            productSourceId = info?.ordTcmResDto?.ordTcmFeeResDtoList?.get(0)?.prodSourceHosId
                            detail.ordTcmResDto.ordTcmFeeResDtoList.forEach { parent ->
                                parent.tcmList!!.forEach { child ->
                                    child.operType = Constant.Type.ADD
                                }
                            }
                            // Missing patient fields become empty strings, as in the click
                            // handler.
                            val brandId = info?.usrUserReqDto?.brandId ?: ""
                            val userId = info?.usrUserReqDto?.userId ?: ""
                            val targetId = info?.usrUserReqDto?.targetId ?: ""
                            DoctorAdviseActivity.launch(
                                mActivity,
                                AdviseInfo(
                                    brandId = brandId,
                                    userId = userId,
                                    targetId = targetId,
                                    inquiryOrdId = inquiryOrdId,
                                    prodSourceHosId = productSourceId
                                ),
                                detail
                            )
                            // Leaves this screen after launching, as in the click handler.
                            mActivity.finish()
                        } else {
                            initNoPrescriptionDialog()
                        }
                    }
                },
                onError = { msg ->
                    CustomToast(mActivity, msg).show()
                }
            )
    }


    /**
     * A single-button notice telling the doctor they lack permission for this prescription; its
     * button only dismisses it.
     */
    private fun initNoPrescriptionDialog() {
        val dialog = MessageDialog.Builder(mActivity)
        dialog.setMessage("抱歉，您没有该处方权限\n如有问题，请联系客服。")
        dialog.setHintCancel(true)
        dialog.setCommit("知道了") { builder ->
            builder!!.dismiss()
        }
        dialog.show()
    }


    override fun onStart() {
        super.onStart()
        // Reloads every time the fragment starts, e.g. after returning from another screen. With
        // lazyLoad empty here, the status and button reflect the latest server state each time.
        onRefresh()
    }


    /**
     * Asks for confirmation before voiding. The commit button dismisses the dialog first and then
     * sends the cancel request; the cancel button only dismisses.
     */
    private fun initDeleteDialog() {
        val dialog = MessageDialog.Builder(mActivity)
        dialog.setMessage("作废处方")
        dialog.setCommit("作废") { builder ->
            builder!!.dismiss()
            cancelPreCard()
        }
        dialog.setCancel("取消") { builder ->
            builder!!.dismiss()
        }
        dialog.show()
    }

    /**
     * Voids the prescription on the server. On success it reloads, and addData then sees the new
     * order state (for example "6") and switches the button to "再次开方" (prescribe again).
     */
    private fun cancelPreCard() {
        ApiManager.getApiService()
            .cancelPreCard(preCardOrdId ?: "")
            .subscribeOnMain(
                mActivity,
                onSuccess = {
                    onRefresh()

                },
                onError = { msg ->
                    CustomToast(mActivity, msg).show()
                }
            )
    }

    /**
     * Kept empty, so loading is driven by onStart instead.
     */
    override fun lazyLoad() {
    }

    /**
     * Requests the record and maps it into a list of section wrappers; missing ids are sent as
     * "0".
     */
    override fun loadListData(): Observable<BaseBean<MutableList<Any>?>> {
        val map = HashMap<String, Any>()
        map["preCardOrdId"] = preCardOrdId ?: "0"
        map["inquiryOrdId"] = inquiryOrdId ?: "0"

        return ApiManager.getApiService()
            .preCardPage(map)
            .map {
                // The response code is copied through, but data is assigned only for codes "00" or
                // "0". Any other code leaves data unassigned, so the list gets no new rows.
                BaseBean<MutableList<Any>?>().also { root ->
                    root.code = it.code
                    if (root.code == "00" || root.code == "0") {
                        val list = mutableListOf<Any>()
                        it.data?.also { info ->
                            this@AdviceDetailFragment.info = info
                            // The diagnosis row appears only when it has an inquiry id. It is also
                            // given the pre-card order state and patient info so that row can show
                            // them.
                            if (info.ordMobileDiagnosisDto?.inquiryOrdId != null) {
                                list.add(
                                    OrdPreviewPageDto.IndexOrdMobileDiagnosisDto(info.ordMobileDiagnosisDto!!.apply {
                                        ordState = info.ordMobilePreCard.ordState
                                        usrUserReqDto = info.usrUserReqDto
                                    })
                                )
                            }
                            // Sections are added in a fixed order: diagnosis, western medicine,
                            // TCM, treatment, check, inspect. Empty lists are skipped, so a record
                            // with only western medicine and check items yields diagnosis, western
                            // medicine, check. These lists are asserted non-null.
                            info.ordWmResDto.ordWmFeeResDtoList!!.run {
                                if (isNotEmpty())
                                    list.add(
                                        OrdPreviewPageDto.IndexOrdWmPrescriptionResDto(
                                            info.ordWmResDto
                                        )
                                    )
                            }
                            info.ordTcmResDto.ordTcmFeeResDtoList!!.run {
                                if (isNotEmpty())
                                    list.add(
                                        OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto(
                                            info.ordTcmResDto
                                        )
                                    )
                            }
                            info.ordProjectResDto.ordProjectFeeResDtoList!!.run {
                                if (isNotEmpty())
                                    list.add(
                                        OrdPreviewPageDto.IndexOrdMobileProjectResDto(
                                            info.ordProjectResDto
                                        )
                                    )
                            }
                            info.ordCheckResDto.ordCheckFeeResDtoList!!.run {
                                if (isNotEmpty())
                                    list.add(
                                        OrdPreviewPageDto.IndexOrdCheckAdviceResDto(
                                            info.ordCheckResDto
                                        )
                                    )
                            }
                            info.ordInspectResDto.inspectList!!.run {
                                if (isNotEmpty())
                                    list.add(
                                        OrdPreviewPageDto.IndexOrdMobileInspectResDto(
                                            info.ordInspectResDto
                                        )
                                    )
                            }


                        }
                        // An empty list is still assigned when the code succeeded but every
                        // section was empty.
                        root.data = list
                    }
                }

            }
    }

    /**
     * On the first page, null or empty data means EMPTY_DATA. On later pages it means
     * NO_MORE_DATA, and any rows mean NORMAL. With load-more off, only the first case normally
     * matters.
     */
    override fun isNoMoreData(result: BaseBean<MutableList<Any>?>): Int {
        if (page == INIT_PAGE) {
            if (result.data.isNullOrEmpty()) {
                return EMPTY_DATA
            }
        }
        return if (result.data.isNullOrEmpty()) NO_MORE_DATA else NORMAL
    }

    /**
     * Creates the adapter once over the shared data list and gives the list a 12dp bottom padding.
     * Later calls only notify it, because addData fills the same list in place.
     */
    override fun setOrNotifyAdapter() {
        if (mAdapter == null) {
            mAdapter = AdviceDetailAdapter(mActivity, "0", data)
            recyclerView.setPadding(0, 0, 0, ScreenUtil.dip2px(context, 12f))
            recyclerView.layoutManager = LinearLayoutManager(mActivity)
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun addData(isRefresh: Boolean, result: BaseBean<MutableList<Any>?>) {
        // Appends to the existing list; a null result adds nothing.
        data?.addAll(result.data ?: mutableListOf())

        // The bottom button bar is shown only when isCloseInquiryOrd is exactly "1".
        requireView().findViewById<FrameLayout>(R.id.layout_button).visibility =
            if (info?.isCloseInquiryOrd == "1") View.VISIBLE else View.GONE

        info?.ordMobilePreCard?.ordState.run {
            // Order state "6" is shown as voided: the button offers prescribing again and the
            // banner reads "处方已作废" (prescription voided), whatever the audit state.
            if (this == "6") {
                requireView().findViewById<TextView>(R.id.btn_submit).text = "再次开方"
                requireView().findViewById<TextView>(R.id.layout_prescription_state).text = "处方已作废"
                requireView().findViewById<TextView>(R.id.layout_prescription_state)
                    .setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_FF6933))
            } else {
                // Only a rejected audit (2) offers prescribing again; every other state, including
                // null, offers voiding. For example, auditState 1 gives the void button and the
                // banner "药师审核通过" (pharmacist approved).
                requireView().findViewById<TextView>(R.id.btn_submit).text =
                    if (info?.auditState != 2) "作废处方" else "再次开方"
                requireView().findViewById<TextView>(R.id.layout_prescription_state).text =
                    when (info?.auditState) {
                        1 -> "药师审核通过"
                        // The rejection banner adds the reason after a line break; a missing
                        // reason becomes empty text.
                        2 -> "药师审核未通过 \n原因：${info?.downReason ?: ""}"
                        0 -> "药师审核中"
                        else -> ""
                    }
                requireView().findViewById<TextView>(R.id.layout_prescription_state)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            mActivity, when (info?.auditState) {
                                // Under review (0) and approved (1) each get their own color.
                                // Rejected, unknown and null states share the color used for a
                                // voided prescription.
                                0 -> R.color.color_38C4C7
                                1 -> R.color.color_29CC96
                                else -> R.color.color_FF6933
                            }
                        )
                    )
            }
        }
    }
}
