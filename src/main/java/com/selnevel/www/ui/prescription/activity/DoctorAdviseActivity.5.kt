package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.ui.prescription.DiagnosisEditActivity
import com.selnevel.www.ui.prescription.adapter.DoctorAdviseAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdCheckAdviceResDto
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileProjectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTemplateProdDetailDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.utils.RxTimerUtil
import java.io.Serializable

class DoctorAdviseActivity : BaseUiActivity(), IView<Any> {

    /**
     * These are the rows shown by the adapter. New sections are always inserted before the final
     * row.
     */
    private val list = ArrayList<Any>()
    private var mAdapter: DoctorAdviseAdapter? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    internal var adviseData: DoctorAdviseDetail? = null

    /**
     * This is the index of the group opened for editing. It must be set before the child screen
     * starts, because EDIT results are written back at this index.
     */
    private var selectPos = 0
    private var prodSourceHosId: String? = null
    private var prodSourceHosName: String? = null
    private var info: AdviseInfo? = null
    private var prodSourceType: String? = null

    /**
     * A result without an Intent is ignored whatever its request or result code. The result code
     * itself is never checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // Source-hospital info and prodSourceType are read from any result that carries them,
        // before the per-request branches. This lets the branches below use the updated
        // prodSourceHosId.
        if (data.getSerializableExtra("info") != null) {
            info = data.getSerializableExtra("info") as? AdviseInfo
            prodSourceHosId = info?.prodSourceHosId
            prodSourceHosName = info?.prodSourceHosName
        }
        if (data.getStringExtra("prodSourceType") != null) {
            prodSourceType = data.getStringExtra("prodSourceType")
        }

        if (requestCode == CHHerbalMedicineActivity.REQUEST_CODE) {
            val dto = data.getSerializableExtra("tcmDto") as? OrdMobileTcmDto
            // When no fromType is sent, the result is treated as EDIT.
            val fromType = data.getIntExtra("fromType", CHHerbalMedicineActivity.EDIT)
            if (fromType == CHHerbalMedicineActivity.EDIT) {
                adviseData?.ordTcmResDto?.ordTcmFeeResDtoList!![selectPos] = dto!!
            } else if (fromType == CHHerbalMedicineActivity.ADD) {
                adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.add(dto!!)
            }
            refreshPrice()
        } else if (requestCode == WesternMedicineActivity.REQUEST_CODE) {
            val dto = data.getSerializableExtra("wmInfo") as? OrdMobileWmDto
            // Western results always replace the group at selectPos; there is no ADD path here.
            adviseData?.ordWmResDto?.ordWmFeeResDtoList!![selectPos] = dto!!
            refreshPrice()
        } else if (requestCode == CheckoutActivity.REQUEST_CODE) {
            val dto = data.getSerializableExtra("checkDto") as? OrdCheckResDto
            // If a check section with at least one group already exists, the result is merged into
            // it. Otherwise a new section is created and a row is added for it.
            if (adviseData?.ordCheckResDto != null &&
                    !(adviseData?.ordCheckResDto?.ordCheckFeeResDtoList ?: ArrayList()).isEmpty()) {
                val fromType = data.getIntExtra("fromType", CheckoutActivity.EDIT)
                if (fromType == CheckoutActivity.EDIT) {
                    // EDIT replaces both lists of the group at selectPos. A null dto leaves them
                    // as empty lists.
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.get(selectPos)?.checkList = dto?.checkList ?: ArrayList()
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.get(selectPos)?.deleteCheckList = dto?.deleteCheckList ?: ArrayList()
                } else if (fromType == CheckoutActivity.ADD) {
                    // ADD merges into the last group, not the one at selectPos. With 3 groups,
                    // index 2 receives the new and deleted items.
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.let { it[it.size - 1]?.checkList?.addAll(dto?.checkList ?: ArrayList()) }
                    adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.let { it[it.size - 1]?.deleteCheckList?.addAll(dto?.deleteCheckList ?: ArrayList()) }
                }
            } else {
                adviseData?.adviseType = Constant.SubjectType.CHECKOUT
                adviseData?.ordCheckResDto = OrdCheckAdviceResDto(arrayListOf(dto!!))
                // Inserting at size - 1 puts the new section before the final row, so that row
                // stays last. For example, with 4 rows the new one lands at index 3 and the old
                // last row moves to 4. The list must not be empty here.
                list.add(list.size - 1, OrdPreviewPageDto.IndexOrdCheckAdviceResDto(adviseData?.ordCheckResDto))
                // Scrolls to the adapter's last row after a 100 ms delay rather than straight
                // away.
                RxTimerUtil.postDelay(100) { findViewById<RecyclerView>(R.id.recyclerView_drug).scrollToPosition(mAdapter?.list!!.size - 1) }
            }
            refreshPrice()
        } else if (requestCode == InspectActivity.REQUEST_CODE) {
            val dto = data.getSerializableExtra("insInfo") as? OrdInspectResDto
            if (adviseData?.ordInspectResDto != null &&
                    !(adviseData?.ordInspectResDto?.inspectList ?: ArrayList()).isEmpty()) {
                val fromType = data.getIntExtra("fromType", InspectActivity.EDIT)
                if (fromType == InspectActivity.EDIT) {
                    adviseData?.ordInspectResDto?.inspectList?.get(selectPos)?.inspectList = dto?.inspectList ?: ArrayList()
                    adviseData?.ordInspectResDto?.inspectList?.get(selectPos)?.deleteInspectList = dto?.deleteInspectList ?: ArrayList()
                } else if (fromType == InspectActivity.ADD) {
                    adviseData?.ordInspectResDto?.inspectList?.let { it[it.size - 1]?.inspectList?.addAll(dto?.inspectList ?: ArrayList()) }
                    adviseData?.ordInspectResDto?.inspectList?.let { it[it.size - 1]?.deleteInspectList?.addAll(dto?.deleteInspectList ?: ArrayList()) }
                }
            } else {
                adviseData?.adviseType = Constant.SubjectType.INSPECT
                adviseData?.ordInspectResDto = OrdMobileInspectResDto(arrayListOf(dto!!))
                list.add(list.size - 1, OrdPreviewPageDto.IndexOrdMobileInspectResDto(adviseData?.ordInspectResDto))
                RxTimerUtil.postDelay(100) { findViewById<RecyclerView>(R.id.recyclerView_drug).scrollToPosition(mAdapter?.list!!.size - 1) }
            }
            refreshPrice()
        } else if (requestCode == TreatmentActivity.REQUEST_CODE) {
            val dto = data.getSerializableExtra("treatDto") as? OrdProjectResDto
            if (adviseData?.ordProjectResDto != null &&
                    !(adviseData?.ordProjectResDto?.ordProjectFeeResDtoList ?: ArrayList()).isEmpty()) {
                val fromType = data.getIntExtra("fromType", TreatmentActivity.EDIT)
                if (fromType == TreatmentActivity.EDIT) {
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.get(selectPos)?.projectList = dto?.projectList
                            ?: ArrayList()
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.get(selectPos)?.deleteProjectList = dto?.deleteProjectList
                            ?: ArrayList()
                } else if (fromType == TreatmentActivity.ADD) {
                    // The size ?: 1 fallback only yields 0 when the list is null, and then get is
                    // never reached.
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.get((adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.size
                            ?: 1) - 1)
                            ?.projectList?.addAll(dto?.projectList ?: ArrayList())
                    adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.get((adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.size
                            ?: 1) - 1)
                            ?.deleteProjectList?.addAll(dto?.deleteProjectList ?: ArrayList())
                }
            } else {
                adviseData?.adviseType = Constant.SubjectType.TREATMENT
                adviseData?.ordProjectResDto = OrdMobileProjectResDto(arrayListOf(dto!!))
                list.add(list.size - 1, OrdPreviewPageDto.IndexOrdMobileProjectResDto(adviseData?.ordProjectResDto))
                RxTimerUtil.postDelay(100) { findViewById<RecyclerView>(R.id.recyclerView_drug).scrollToPosition(mAdapter?.list!!.size - 1) }
            }
            refreshPrice()
        } else if (requestCode == DiagnosisEditActivity.REQUEST_CODE) {
            // Only the header row (position 0) is redrawn, because diagnosis and patient data show
            // there.
            mDiagnosisSubmitBean?.preDiagnosis2 = data.getSerializableExtra("preDiagnosis2") as? ArrayList<DiagnosisBean>
            mAdapter!!.list = list
            mAdapter!!.notifyItemChanged(0)
        } else if (requestCode == EditUserPrescribeActivity.REQUEST_CODE) {
            val patientData = data.getSerializableExtra("patientData") as? PatientData
            // A missing PatientData resets age and sex to empty strings.
            mDiagnosisSubmitBean?.age = patientData?.age ?: ""
            mDiagnosisSubmitBean?.userSex = patientData?.userSex ?: ""
            mDiagnosisSubmitBean?.usrUserReqDto = patientData
            mAdapter!!.list = list
            mAdapter!!.notifyItemChanged(0)
        } else if (requestCode == 0x2537) {
            // Result of the template / history prescription picker

            if (data.getStringExtra("prodSourceHosId") != null) {
                prodSourceHosId = data.getStringExtra("prodSourceHosId")
                prodSourceHosName = data.getStringExtra("prodSourceHosName")
                info?.prodSourceHosId = prodSourceHosId
                info?.prodSourceHosName = prodSourceHosName
            }

            val fromType = data.getIntExtra("fromType", 0)
            if (fromType == Constant.TemplateFromType.HISTORY) {
                val adviseType = data.getIntExtra("adviseType", 0)
                if (adviseType == Constant.SubjectType.TCM) {
                    // Each picked item is marked ADD so it counts as a new line. The items are
                    // copied into a fresh ArrayList before becoming tcmList.
                    val list = ArrayList(data.getSerializableExtra("data") as List<OrdMobileTcmFeeDetailDto>)
                    val dto = data.getSerializableExtra("bean") as OrdMobilePrescription
                    for (tcmFeeDetailDto in list) {
                        tcmFeeDetailDto.operType = Constant.Type.ADD
                    }
                    val tcmDto = OrdMobileTcmDto()
                    tcmDto.ordMobilePrescription = dto
                    tcmDto.prodSourceHosId = prodSourceHosId
                    tcmDto.prodSourceHosName = prodSourceHosName
                    tcmDto.tcmList = list
                    // With no existing TCM group, the template becomes the first one. Otherwise it
                    // replaces the group at selectPos. If ordTcmResDto is null, nothing is stored.
                    if (adviseData?.ordTcmResDto?.ordTcmFeeResDtoList == null || adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.isEmpty() == true) {
                        adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.add(tcmDto)
                    } else {
                        adviseData?.ordTcmResDto?.ordTcmFeeResDtoList!![selectPos] = tcmDto
                    }
                } else if (adviseType == Constant.SubjectType.WM) {
                    val list = data.getSerializableExtra("data") as List<OrdMobileWmFeeDetailDto>
                    for (wmFeeDetailDto in list) {
                        wmFeeDetailDto.operType = Constant.Type.ADD
                    }
                    adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.prodSourceHosId = prodSourceHosId
                    adviseData?.ordWmResDto?.ordWmFeeResDtoList?.get(selectPos)?.prodSourceHosName = prodSourceHosName
                    // History WM items are appended to the selected group's wmList, or become that
                    // list when it is null.
                    if (adviseData?.ordWmResDto?.ordWmFeeResDtoList!![selectPos].wmList == null) {
                        adviseData?.ordWmResDto?.ordWmFeeResDtoList!![selectPos].wmList = ArrayList(list)
                    } else {
                        adviseData?.ordWmResDto?.ordWmFeeResDtoList!![selectPos].wmList?.addAll(ArrayList(list))
                    }
                }
            } else if (fromType == Constant.TemplateFromType.LIST) {
                val adviseType = data.getIntExtra("adviseType", 0)
                if (adviseType == Constant.SubjectType.TCM) {
                    val list = data.getSerializableExtra("data") as List<OrdMobileTemplateProdDetailDto>
                    // remark and prodSourceHosName must be present in this result, or the !!
                    // throws.
                    setTcmTemplate(data.getStringExtra("remark")!!,
                            data.getStringExtra("prodSourceHosName")!!, list)
                } else if (adviseType == Constant.SubjectType.WM) {
                    val list = data.getSerializableExtra("data") as List<OrdMobileTemplateProdDetailDto>
                    setWmTemplate(list)
                }
            }
            // Prices are recomputed for every picker result, including a fromType that matches
            // neither branch.
            refreshPrice()
        }
    }

    companion object {
        /**
         * Both objects travel as Serializable extras under "info" and "adviseData".
         */
        fun launch(context: Context, info: AdviseInfo, adviseData: DoctorAdviseDetail) {
            context.startActivity(Intent(context, DoctorAdviseActivity::class.java)
                    .putExtra("info", info as Serializable)
                    .putExtra("adviseData", adviseData as Serializable))
        }
    }

}
