/*
 * Renders a prescription preview as one RecyclerView list of mixed sections: diagnosis header,
 * western drugs, Chinese (TCM) drugs, treatment/check/inspect items, a price footer and a hint
 * row. getItemViewType maps each element's runtime class to an ItemType code. onCreateViewHolder
 * inflates the layout for that code, and onBindViewHolder casts the element back to its class and
 * binds it. Edit, delete, template and add actions go out through the constructor lambdas. The
 * footer's price views are cached in fields when it binds, and a TCM row's change callback reuses
 * them to call refreshPrice.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.prescription.DiagnosisEditActivity
import com.selnevel.www.ui.prescription.activity.EditUserPrescribeActivity
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.PriceUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.BottomDatDialog
import com.selnevel.www.widget.FlowLayout
import com.selnevel.www.widget.RuolinTextView
import com.selnevel.www.widget.advise.AdviseView
import com.selnevel.www.widget.advise.AdviseWmView

/**
 * Elements of list are expected to be OrdPreviewPageDto Index* wrappers; any other class is shown
 * as a hint row. The callbacks carry row positions and beans taken from the nested advise views,
 * not positions in this adapter, except useTemplateClick, which also gets a Constant.SubjectType
 * code.
 */
class DoctorAdviseAdapter(
        val context: Activity, var list: ArrayList<Any>?, var adviseData: DoctorAdviseDetail?,
        private val editClick: (position: Int, data: Any?) -> Unit,//编辑
        private val deleteClick: (data: Any?) -> Unit,//删除
        val addClick: (adviseType: Int) -> Unit,//添加医嘱
        private val addTemplateClick: (data: Any?) -> Unit,//保存为模板
        private val useTemplateClick: (position: Int, type: Int) -> Unit,//使用模板
        private val refreshPrice: (layoutPrice: LinearLayout?, textPrice: RuolinTextView?, layoutDrug: RecyclerView?) -> Unit
) :
RecyclerView.Adapter<DoctorAdviseAdapter.ViewHolder>() {

    /**
     * These three are null until the footer row has been bound once. After that they point at
     * whichever footer holder was bound most recently.
     */
    private var tvTotalPrice: RuolinTextView? = null
    private var recyclerPrice: RecyclerView? = null
    private var layoutPrice: LinearLayout? = null

    /**
     * Read only while binding the footer, so a change through setShowAddDt shows up the next time
     * that row is bound.
     */
    private var isShowAddDt = false

    fun setShowAddDt(isShowAddDt: Boolean) {
        this.isShowAddDt = isShowAddDt
    }

    /**
     * Checks run in a fixed order against the wrapper classes. IndexHintDto and any unmatched
     * class both return HINT, so every element gets a valid type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = list!![position]
        return if (item is OrdPreviewPageDto.IndexOrdMobileDiagnosisDto) {
            ItemType.DIAGNOSIS
        } else if (item is OrdPreviewPageDto.IndexOrdWmPrescriptionResDto) {
            ItemType.WEST_DRUG
        } else if (item is OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto) {
            ItemType.CHINA_DRUG
        } else if (item is OrdPreviewPageDto.IndexOrdMobileProjectResDto) {
            ItemType.TREAT
        } else if (item is OrdPreviewPageDto.IndexOrdCheckAdviceResDto) {
            ItemType.CHECK_OUT
        } else if (item is OrdPreviewPageDto.IndexOrdMobileInspectResDto) {
            ItemType.INSPECT
        } else if (item is OrdPreviewPageDto.IndexFootDto) {
            ItemType.FOOT
        } else if (item is OrdPreviewPageDto.IndexHintDto) {
            ItemType.HINT
        } else {
            ItemType.HINT
        }
    }

    /**
     * A null list yields zero rows, so RecyclerView never calls the list!! lookups below in that
     * case.
     */
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    /**
     * TREAT, CHECK_OUT and INSPECT share one layout; their content is told apart only when
     * binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {

        val holder: ViewHolder
        when (type) {
            ItemType.DIAGNOSIS -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_question, parent, false)
                holder = ViewHolder(view)
            }
            ItemType.WEST_DRUG -> {//西药
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_west_drug, parent, false)
                holder = ViewHolder(view)
            }
            ItemType.CHINA_DRUG -> {//中药
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_china_drug, parent, false)
                holder = ViewHolder(view)
            }
            ItemType.TREAT, ItemType.CHECK_OUT, ItemType.INSPECT -> {//治疗 检查 化验
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_inspect, parent, false)
                holder = ViewHolder(view)
            }
            ItemType.FOOT -> {//底部
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advise_foot, parent, false)
                holder = ViewHolder(view)
            }
            else -> {//提示
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advise_hint, parent, false)
                holder = ViewHolder(view)
            }
        }
        return holder
    }

    /**
     * The type is computed again from the element, so each branch's cast matches the class test
     * that picked that branch in getItemViewType.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            ItemType.DIAGNOSIS -> {
                val data = list?.get(position) as OrdPreviewPageDto.IndexOrdMobileDiagnosisDto?
                val preDiagnosis2 = data?.ordMobileDiagnosisDto?.preDiagnosis2 ?: ArrayList()
                // Keeps a reference to the add-diagnosis TextView on the DTO, so code holding the
                // DTO can reach this row's view.
                data?.ordMobileDiagnosisDto?.txtAddDiagnosisBean = holder.itemView.findViewById(R.id.btn_add_diagnosis)

                // Only createState 4 shows the arrow and makes the patient header clickable; any
                // other value, including a null DTO, disables it.
                if (data?.ordMobileDiagnosisDto?.createState == 4) {
                    holder.itemView.findViewById<ImageView>(R.id.img_right).visibility = View.VISIBLE
                    holder.itemView.findViewById<RelativeLayout>(R.id.btn_edit_user).isEnabled = true
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.img_right).visibility = View.GONE
                    holder.itemView.findViewById<RelativeLayout>(R.id.btn_edit_user).isEnabled = false
                }

                //添加诊断
                if (preDiagnosis2.isEmpty()) {
                    // An empty diagnosis list shows the standalone add button and hides the tag
                    // flow; otherwise the reverse, and the add entry moves into the flow as a
                    // trailing button.
                    holder.itemView.findViewById<TextView>(R.id.btn_add_diagnosis).visibility = View.VISIBLE
                    holder.itemView.findViewById<FlowLayout>(R.id.flow_diagnosis).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.btn_add_diagnosis).visibility = View.GONE
                    holder.itemView.findViewById<FlowLayout>(R.id.flow_diagnosis).visibility = View.VISIBLE
                }

                holder.itemView.findViewById<EditText>(R.id.edt_doctor_idea).isEnabled = true

                // The list is read again at click time, so removals made since binding are
                // included when DiagnosisEditActivity opens.
                holder.itemView.findViewById<TextView>(R.id.btn_add_diagnosis).setOnClickListener {
                    if (holder.itemView.findViewById<TextView>(R.id.btn_add_diagnosis).isSelected) {
                        holder.itemView.findViewById<TextView>(R.id.btn_add_diagnosis).isSelected = false
                    }
                    val preDiagnosis2 = data?.ordMobileDiagnosisDto?.preDiagnosis2 ?: ArrayList()
                    DiagnosisEditActivity.launch(context, preDiagnosis2)
                }

                with(holder.itemView) {
                    // removeAllViews is needed because a recycled holder still carries tags from
                    // its previous bind; without it tags would pile up.
                    findViewById<FlowLayout>(R.id.flow_diagnosis).horizontalSpacing = ScreenUtil.dip2px(this@DoctorAdviseAdapter.context, 4.0f)
                    findViewById<FlowLayout>(R.id.flow_diagnosis).verticalSpacing = ScreenUtil.dip2px(this@DoctorAdviseAdapter.context, 4.0f)
                    findViewById<FlowLayout>(R.id.flow_diagnosis).removeAllViews()
                    // Each diagnosis becomes a removable tag. Removing one changes the DTO's
                    // preDiagnosis2 and rebinds this position, which rebuilds the flow. For
                    // example, removing the last of one tag leaves an empty list, so the rebind
                    // shows btn_add_diagnosis again.
                    preDiagnosis2.forEach { diagnosis ->
                        val view = LayoutInflater.from(this@DoctorAdviseAdapter.context).inflate(R.layout.item_diagnosis_flowlayout, null) as View
                        val tvName = view.findViewById<TextView>(R.id.tv_flow_layout)
                        val btnRemove = view.findViewById<ImageButton>(R.id.btn_remove_tag)
                        tvName.text = diagnosis.diseaseName ?: ""
                        btnRemove.visibility = View.VISIBLE
                        btnRemove.setOnClickListener {
                            data?.ordMobileDiagnosisDto?.preDiagnosis2?.remove(diagnosis)
                            notifyItemChanged(position)
                        }
                        findViewById<FlowLayout>(R.id.flow_diagnosis).addView(view)
                    }
                    // The trailing add button is added only when tags exist, since the empty case
                    // already shows btn_add_diagnosis.
                    if (preDiagnosis2.isNotEmpty()) {
                        val view = LayoutInflater.from(this@DoctorAdviseAdapter.context).inflate(R.layout.item_diagnosis_flowlayout_add, null)
                        view as ImageButton
                        view.setOnClickListener {
                            val preDiagnosis2 = data?.ordMobileDiagnosisDto?.preDiagnosis2 ?: ArrayList()
                            DiagnosisEditActivity.launch(this@DoctorAdviseAdapter.context, preDiagnosis2)
                        }
                        findViewById<FlowLayout>(R.id.flow_diagnosis).addView(view)
                    }
                    findViewById<TextView>(R.id.tv_patient_name).text = data?.ordMobileDiagnosisDto?.userName ?: ""
                    // Only the string "1" shows 男; any other value, including null, shows 女. The
                    // trailing space separates it from the age text.
                    findViewById<TextView>(R.id.tv_patient_user_sex).text = (if (data?.ordMobileDiagnosisDto?.userSex == "1") "男" else "女") + " "
                    findViewById<TextView>(R.id.tv_patient_user_age).text = data?.ordMobileDiagnosisDto?.age
                    // The stored advice is set before this bind's watcher is attached, so the
                    // initial fill is not written back by it.
                    findViewById<EditText>(R.id.edt_doctor_idea).setText(data?.ordMobileDiagnosisDto?.treatmentAdvice ?: "")
                    findViewById<EditText>(R.id.edt_doctor_idea).addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(editable: Editable?) {
                            // Every edit writes the trimmed text straight into the DTO, so the
                            // typed advice lives in the data rather than only in the view.
                            data?.ordMobileDiagnosisDto?.treatmentAdvice = editable.toString().trim()
                        }

                        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                    findViewById<RelativeLayout>(R.id.btn_edit_user).setOnClickListener {
                        // With no usrUserReqDto the click does nothing; otherwise the editor opens
                        // with brandId, or an empty string when that is null.
                        if (data?.ordMobileDiagnosisDto?.usrUserReqDto == null) {
                            return@setOnClickListener
                        } else {
                            EditUserPrescribeActivity.launch(this@DoctorAdviseAdapter.context, data?.ordMobileDiagnosisDto?.brandId
                                    ?: "", data?.ordMobileDiagnosisDto?.usrUserReqDto)
                        }
                    }
                }
            }
            ItemType.WEST_DRUG -> {//西药
                // The wrapper cast is non-null, but a null inner DTO or fee list falls back to an
                // empty list.
                val data = (list?.get(position) as OrdPreviewPageDto.IndexOrdWmPrescriptionResDto).ordWmPrescriptionResDto
                val datas = data?.ordWmFeeResDtoList ?: ArrayList()
                holder.itemView.findViewById<AdviseWmView>(R.id.advise_west_view)
                        .apply {
                            // The list is replaced and then refreshed explicitly, because the view
                            // is reused across binds.
                            setList(datas)
                            setExtraData("1")
                            notifyDataSetChanged()
                            setClickListener(object : AdviseWmView.ItemClickView {
                                // prodSourceHosId is not used; only the inner position and the WM
                                // subject type are passed on.
                                override fun useClick(prodSourceHosId: String, pos: Int) {
                                    useTemplateClick(pos, Constant.SubjectType.WM)
                                }

                                override fun saveClick(bean: OrdMobileWmDto?) {
                                    // The nullable bean is cast to a non-null OrdMobileWmDto
                                    // before it is handed to addTemplateClick.
                                    addTemplateClick(bean as OrdMobileWmDto)
                                }

                                override fun editClick(bean: OrdMobileWmDto?, pos: Int) {
                                    this@DoctorAdviseAdapter.editClick(pos, bean)
                                }
                            })
                        }
            }
            ItemType.CHINA_DRUG -> {//中药
                // A new AdviseTcmAdapter is built on every bind and forwards its edit, delete,
                // save and use-template actions to this adapter's callbacks, tagging use-template
                // with the TCM subject type.
                val data = list!![position] as OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto
                val datas = data.ordTcmPrescriptionResDto.ordTcmFeeResDtoList
                with(holder.itemView) {
                    val china = findViewById<RecyclerView>(R.id.recycler_doctor_advise_china)
                    china.adapter = AdviseTcmAdapter(
                            this@DoctorAdviseAdapter.context, "1", datas, { pos, data1 ->
                        editClick(pos, data1)
                    }, {
                        deleteClick(it)
                    }, {
                        addTemplateClick(it)
                    }, {
                        useTemplateClick(it, Constant.SubjectType.TCM)
                    }) { i: Int, any: OrdMobileTcmDto -> //any 中药详情
                        NLog.e("============" + Gson().toJson(any))
                        // The price is refreshed only after the footer has cached its views;
                        // before that, a TCM change only logs the DTO as JSON.
                        if (layoutPrice != null && tvTotalPrice != null && recyclerPrice != null) {
                            refreshPrice(layoutPrice!!, tvTotalPrice, recyclerPrice)
                        }
                    }
                }
            }
            ItemType.TREAT, ItemType.CHECK_OUT, ItemType.INSPECT -> {//治疗 检查 化验
                var data = list!![position]
                // The item list is picked by type: check fees for CHECK_OUT, inspectList for
                // INSPECT, and project fees for TREAT.
                val datas = when (getItemViewType(position)) {
                    ItemType.CHECK_OUT -> (data as OrdPreviewPageDto.IndexOrdCheckAdviceResDto).ordCheckAdviceResDto.ordCheckFeeResDtoList
                    ItemType.INSPECT -> (data as OrdPreviewPageDto.IndexOrdMobileInspectResDto).ordMobileInspectResDto.inspectList
                    else -> (data as OrdPreviewPageDto.IndexOrdMobileProjectResDto).ordMobileProjectResDto.ordProjectFeeResDtoList
                }
                holder.itemView.findViewById<AdviseView>(R.id.advise_view).apply {
                    setList(datas)
                    setExtraData("1")
                    notifyDataSetChanged()
                    // These three types offer only delete and edit; no template actions are wired
                    // here.
                    setClickListener(object : AdviseView.ItemClickView {
                        override fun deleteClick(bean: Any?) {
                            this@DoctorAdviseAdapter.deleteClick(bean)
                        }

                        override fun editClick(bean: Any?, pos: Int) {
                            this@DoctorAdviseAdapter.editClick(pos, bean)
                        }
                    })
                }
            }
            ItemType.FOOT -> {//底部
                // Binding the footer caches its three price views in the adapter fields and then
                // computes the totals from adviseData through PriceUtil.calcPrice.
                val data = list!![position] as OrdPreviewPageDto.IndexFootDto
                with(holder) {
                    recyclerPrice = itemView.findViewById(R.id.layout_drug)
                    tvTotalPrice = itemView.findViewById(R.id.tv_total_price)
                    layoutPrice = itemView.findViewById(R.id.layout_price)
                    PriceUtil.calcPrice(context, adviseData, itemView.findViewById(R.id.layout_price),
                            itemView.findViewById(R.id.tv_total_price), itemView.findViewById(R.id.layout_drug))
                    // The submit toggle mirrors data.isSelect, and each click flips it and writes
                    // it back, so the choice survives rebinding.
                    itemView.findViewById<TextView>(R.id.btn_sure_submit).isSelected = data.isSelect
                    itemView.findViewById<TextView>(R.id.btn_sure_submit).setOnClickListener {
                        itemView.findViewById<TextView>(R.id.btn_sure_submit).isSelected = !itemView.findViewById<TextView>(R.id.btn_sure_submit).isSelected
                        data.isSelect = itemView.findViewById<TextView>(R.id.btn_sure_submit).isSelected
                    }
                    itemView.findViewById<TextView>(R.id.btn_show_detail).visibility = View.VISIBLE
                    // Toggles the drug price breakdown; the selected state of btn_show_detail
                    // tracks whether it is expanded.
                    itemView.findViewById<TextView>(R.id.btn_show_detail).setOnClickListener {
                        if (itemView.findViewById<RecyclerView>(R.id.layout_drug).visibility == View.VISIBLE) {
                            itemView.findViewById<RecyclerView>(R.id.layout_drug).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.btn_show_detail).isSelected = false
                        } else {
                            itemView.findViewById<RecyclerView>(R.id.layout_drug).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.btn_show_detail).isSelected = true
                        }
                    }

                    itemView.findViewById<LinearLayout>(R.id.layout_add_dt).visibility = if (isShowAddDt) View.VISIBLE else View.GONE
                    itemView.findViewById<LinearLayout>(R.id.layout_add_dt).setOnClickListener {
                        // The dialog returns the chosen advise type, which goes unchanged to
                        // addClick.
                        BottomDatDialog(context)
                                .builder()
                                .setOnClick(object : BottomDatDialog.ClickListener {
                                    override fun onclick(adviseType: Int) {
                                        addClick(adviseType)
                                    }
                                }).show()
                    }
                }
            }
        }
    }


    /**
     * Holds no view references; each bind looks its views up again with findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * These codes double as the RecyclerView view types, so each value must stay distinct. TREAT,
     * CHECK_OUT and INSPECT share one layout but still need separate codes to pick their data
     * list.
     */
    object ItemType {
        const val DIAGNOSIS = 0 //诊断
        const val WEST_DRUG = 1 //西药
        const val CHINA_DRUG = 2// 中药
        const val TREAT = 3     //治疗
        const val CHECK_OUT = 4 //检查
        const val INSPECT = 5   //化验
        const val FOOT = 6      //底部
        const val HINT = 7      //提示
    }
}
