package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.Constant.SubjectType
import com.selnevel.www.extension.Constant.TemplateType
import com.selnevel.www.ui.prescription.adapter.DoctorAdviseAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.ui.prescription.bean.TemplateSubmitBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.PriceUtil
import com.selnevel.www.widget.CustomToast
import java.io.Serializable

/**
 * Shows the order items of one advice as a mixed list. Each row opens its own edit, add, template
 * or recent-prescription screen.
 */
class DoctorAdviseActivity : BaseUiActivity(), IView<Any?> {

    companion object {
        /**
         * The casts to Serializable pick the Serializable overload of putExtra. The keys "info"
         * and "adviseData" must match the names this screen reads them back under.
         */
        fun launch(context: Context, info: AdviseInfo, adviseData: DoctorAdviseDetail) {
            context.startActivity(
                Intent(context, DoctorAdviseActivity::class.java)
                    .putExtra("info", info as Serializable)
                    .putExtra("adviseData", adviseData as Serializable)
            )
        }
    }

    private var info: AdviseInfo? = null

    private var adviseData: DoctorAdviseDetail? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    private var mAdapter: DoctorAdviseAdapter? = null
    private var userId: String? = null

    /**
     * Holds DTOs of several types. The callbacks below tell them apart with `is` checks, and any
     * other type is ignored.
     */
    private val list = ArrayList<Any>()

    //for选择模板项目位置
    private var selectPos = 0

    private var prodSourceType: String? = null
    private var prodSourceHosId: String? = null
    private var prodSourceHosName: String? = null
    private var brandId: String? = null


    /**
     * The first call builds the adapter from `data` and wires all callbacks. Later calls reuse the
     * same adapter, reload it from the `list` field and redraw every row.
     */
    private fun setOrNotifyAdapter(data: ArrayList<Any>) {
        if (mAdapter == null) {
            mAdapter = DoctorAdviseAdapter(
                this,
                data,
                adviseData,
                { position, any ->
                    selectPos = position
                    // Every branch uses info!!, so info must be set before any row can be tapped,
                    // or this throws.
                    when (any) {
                        is OrdMobileWmDto -> WesternMedicineActivity.launch(
                            this,
                            WesternMedicineActivity.EDIT,
                            info!!,
                            any
                        )
                        is OrdMobileTcmDto -> CHHerbalMedicineActivity.launch(
                            this,
                            CHHerbalMedicineActivity.EDIT,
                            info!!,
                            any
                        )
                        is OrdCheckResDto -> CheckoutActivity.launch(
                            this,
                            CheckoutActivity.EDIT,
                            info!!,
                            any
                        )
                        is OrdInspectResDto -> InspectActivity.launch(
                            this,
                            InspectActivity.EDIT,
                            info!!,
                            any
                        )
                        is OrdProjectResDto -> TreatmentActivity.launch(
                            this,
                            TreatmentActivity.EDIT,
                            info!!,
                            any
                        )
                        else -> {
                        }
                    }
                },
                { any -> initDeleteDialog(any) },
                { projectSource ->
                    //                确认添加项目
                    when (projectSource) {
                        // Each subject type opens its screen in ADD mode with a fresh empty DTO.
                        // Types not listed here do nothing.
                        SubjectType.TCM -> CHHerbalMedicineActivity.launch(
                            this,
                            CHHerbalMedicineActivity.ADD,
                            info!!,
                            OrdMobileTcmDto()
                        )
                        SubjectType.CHECKOUT -> CheckoutActivity.launch(
                            this,
                            CheckoutActivity.ADD,
                            info!!,
                            OrdCheckResDto()
                        )
                        SubjectType.INSPECT -> InspectActivity.launch(
                            this,
                            InspectActivity.ADD,
                            info!!,
                            OrdInspectResDto()
                        )
                        SubjectType.TREATMENT -> TreatmentActivity.launch(
                            this,
                            TreatmentActivity.ADD,
                            info!!,
                            OrdProjectResDto()
                        )
                        else -> {
                        }
                    }
                },
                { any ->
//                提交到模板
                    val prodList = mutableListOf<TemplateSubmitBean>()
                    when (any) {
                        is OrdMobileTcmDto -> {
                            // With no herbs, only a toast is shown and no template dialog opens.
                            if (any.tcmList.isNullOrEmpty()) {
                                CustomToast(this, "请添加中草药").show()
                            } else {
                                //组装案例名
                                val caseName = DataUtlis.caseLisToString2(
                                    any.tcmList!!.map { herb ->
                                        herb.genericName ?: ""
                                    }
                                )

                                //填充项目数据
                                any.tcmList!!.forEach { herb ->
                                    prodList.add(
                                        TemplateSubmitBean(
                                            herb.prodId,
                                            herb.singleDose ?: "",
                                            herb.doseUnit ?: "",
                                            any.ordMobilePrescription.usageType ?: "",
                                            any.ordMobilePrescription.frequency ?: "",
                                            any.ordMobilePrescription.dayNum ?: "",
                                            any.ordMobilePrescription.amount ?: "",
                                            herb.unit ?: "",
                                            herb.remark ?: "",
                                            prodSourceType ?: "1"
                                        )
                                    )
                                }
                                // Usage type, frequency, day count and amount come from the
                                // prescription and are copied onto every herb row, so all herbs in
                                // a TCM template share them. A missing source type falls back to
                                // "1" here and in each row.
                                showTemplateDialog(
                                    mDiagnosisSubmitBean?.leadId ?: "",
                                    TemplateType.TCM.toString(),
                                    caseName ?: "",
                                    prodSourceHosId ?: "",
                                    prodSourceType ?: "1",
                                    Gson().toJson(prodList),
                                    any.ordMobilePrescription.remark ?: ""
                                )
                            }
                        }
                        is OrdMobileWmDto -> {
                            // With no drugs, only a toast is shown and no template dialog opens.
                            if (any.wmList.isNullOrEmpty()) {
                                CustomToast(this, "请添加西/成药").show()
                            } else {
                                //组装案例名
                                val caseName = DataUtlis.caseLisToString2(
                                    any.wmList!!.map { herb ->
                                        herb.genericName ?: ""
                                    }
                                )

                                //填充项目数据
                                any.wmList!!.forEach { herb ->
                                    prodList.add(
                                        TemplateSubmitBean(
                                            herb.prodId,
                                            herb.singleDose,
                                            herb.doseUnit,
                                            herb.usageType,
                                            herb.frequency,
                                            herb.dayNum,
                                            herb.amount,
                                            herb.unit,
                                            herb.remark ?: "",
                                            prodSourceType ?: "1"
                                        )
                                    )
                                }
                                // Western drugs carry usage, frequency and day count per drug, and
                                // no prescription remark is passed. A missing source type is sent
                                // as "" here, while each row in the JSON still falls back to "1".
                                showTemplateDialog(
                                    mDiagnosisSubmitBean?.leadId ?: "",
                                    TemplateType.WM.toString(),
                                    caseName ?: "",
                                    prodSourceHosId ?: "",
                                    prodSourceType ?: "",
                                    Gson().toJson(prodList),
                                    ""
                                )
                            }

                        }
                    }
                },
                { position, subjectType ->
                    //最近处方
                    when (subjectType) {
                        SubjectType.WM -> {
                            // The tapped row is recorded before the template screen opens, so the
                            // row that started it is known when the screen returns.
                            selectPos = position
                            // When createState is 4, the user id is sent as an empty string
                            // instead of userId. The numbers 2 and 3 are the template kinds passed
                            // for WM and TCM.
                            TemplateActivity.launch(
                                this,
                                2,
                                if (mDiagnosisSubmitBean?.createState == 4) "" else userId ?: "",
                                mDiagnosisSubmitBean?.leadId ?: "",
                                prodSourceHosId ?: "",
                                prodSourceHosName ?: "",
                                prodSourceType ?: "",
                                brandId ?: ""
                            )
                        }
                        SubjectType.TCM -> {
                            selectPos = position
                            TemplateActivity.launch(
                                this,
                                3,
                                if (mDiagnosisSubmitBean?.createState == 4) "" else userId ?: "",
                                mDiagnosisSubmitBean?.leadId ?: "",
                                prodSourceHosId ?: "",
                                prodSourceHosName ?: "",
                                prodSourceType ?: "",
                                brandId ?: ""
                            )
                        }
                    }
                },
                { layout_price, tv_total_price, rv ->
                    //计算价格
                    PriceUtil.calcPrice(this, adviseData, layout_price, tv_total_price!!, rv!!)
                })
            // The layout manager is set before the adapter is attached.
            findViewById<RecyclerView>(R.id.recyclerView_drug).layoutManager = LinearLayoutManager(this)
            // The add button shows only for checkout, inspect and treatment advice. A null
            // adviseData gives false. The flag is set before the adapter is attached, so the first
            // layout already uses it.
            mAdapter?.showAddDt =
                adviseData?.adviseType == SubjectType.CHECKOUT || adviseData?.adviseType == SubjectType.INSPECT || adviseData?.adviseType == SubjectType.TREATMENT
            findViewById<RecyclerView>(R.id.recyclerView_drug).adapter = mAdapter
        } else {
            mAdapter!!.setList(list)
            mAdapter!!.notifyDataSetChanged()
        }
    }

}
