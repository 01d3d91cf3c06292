/*
 * Renders a read-only preview of an order as a RecyclerView list whose elements are
 * OrdPreviewPageDto section wrappers. getItemViewType maps each element's runtime class to an
 * ItemType constant, onCreateViewHolder inflates the layout for that constant, and
 * onBindViewHolder recomputes the constant, casts the element back to its class and fills the
 * views. The list and isCloseInquiryOrd are fixed at construction and read by every bind. Elements
 * of any other class fall through to the footer layout, which is inflated but never bound.
 */
package com.selnevel.www.ui.prescription.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.widget.advise.AdviseView
import com.selnevel.www.widget.advise.AdviseWmView

import kotlinx.android.synthetic.main.layout_doctor_advic_question.view.*

class AdviceDetailAdapter(private val context: Context?, private val isCloseInquiryOrd: String?, private val list: List<Any>?) : RecyclerView.Adapter<AdviceDetailAdapter.ViewHolder>() {

    // View type constants; FOOT doubles as the fallback for any element that is not one of the six
    // section wrapper classes.
    object ItemType {
        const val DIAGNOSIS = 0
        const val WEST_DRUG = 1
        const val CHINA_DRUG = 2
        const val TREAT = 3
        const val CHECK_OUT = 4
        const val INSPECT = 5
        const val FOOT = 6

    }

    // Checks run top to bottom and the first matching class wins. The list!! cannot fail when the
    // list is null, because getItemCount then reports 0 and no position is requested.
    override fun getItemViewType(position: Int): Int {
        val item = list!![position]
        return when {
            item is OrdPreviewPageDto.IndexOrdMobileDiagnosisDto ->ItemType.DIAGNOSIS
            item is OrdPreviewPageDto.IndexOrdWmPrescriptionResDto -> ItemType.WEST_DRUG
            item is OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto -> ItemType.CHINA_DRUG
            item is OrdPreviewPageDto.IndexOrdMobileProjectResDto -> ItemType.TREAT
            item is OrdPreviewPageDto.IndexOrdCheckAdviceResDto -> ItemType.CHECK_OUT
            item is OrdPreviewPageDto.IndexOrdMobileInspectResDto -> ItemType.INSPECT
            else -> ItemType.FOOT
        }
    }

    // A null list is shown as an empty list.
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    // TREAT, CHECK_OUT and INSPECT inflate the same inspect layout and differ only in which fee
    // list they bind. Every other value, FOOT included, gets the footer layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdviceDetailAdapter.ViewHolder {
        return when (viewType) {
            ItemType.DIAGNOSIS -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_question, parent, false)
                ViewHolder(view)
            }
            ItemType.WEST_DRUG -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_west_drug, parent, false)
                ViewHolder(view)
            }
            ItemType.CHINA_DRUG -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_china_drug, parent, false)
                ViewHolder(view)
            }
            ItemType.TREAT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_inspect, parent, false)
                ViewHolder(view)
            }
            ItemType.CHECK_OUT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_inspect, parent, false)
                ViewHolder(view)
            }
            ItemType.INSPECT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_inspect, parent, false)
                ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_advise_foot, parent, false)
                ViewHolder(view)
            }
        }
    }


    // Holds no cached view references; each bind looks views up again through itemView.
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AdviceDetailAdapter.ViewHolder, position: Int) {
        /**
         * Recomputing the type from the same element gives the value used at creation, so the
         * casts below match the inflated layout. FOOT has no branch, so footer rows keep their
         * inflated content.
         */
        val type = getItemViewType(position)
        when (type) {
            ItemType.DIAGNOSIS -> {
                val item = list?.get(position) as OrdPreviewPageDto.IndexOrdMobileDiagnosisDto?
                val diagnosisList = item?.ordMobileDiagnosisDto?.preDiagnosis2?.map {
                    it.diseaseName
                }

                // The doctor-advice block shows only when treatmentAdvice is non-null and
                // non-empty.
                holder.itemView.rl_doctor_idea.visibility = if (item?.ordMobileDiagnosisDto?.treatmentAdvice.isNullOrEmpty()) View.GONE else View.VISIBLE
                // These four steps hide the add and arrow controls and disable editing, so the
                // diagnosis section is display-only.
                holder.itemView.btn_add_diagnosis.visibility = View.GONE
                holder.itemView.edt_doctor_idea.isEnabled = false
                holder.itemView.img_right.visibility = View.GONE
                holder.itemView.btn_edit_user.isEnabled = false
                // Holders are recycled, so chips from a previous binding must be cleared or they
                // would accumulate.
                holder.itemView.flow_diagnosis.removeAllViews()

                // A missing diagnosis list adds no chips.
                for (diagnosis in diagnosisList ?: emptyList<String>()) {
                    val flow = LayoutInflater.from(context).inflate(R.layout.item_diagnosis_flowlayout, null)
                    flow.findViewById<TextView>(R.id.tv_flow_layout).text = diagnosis
                    holder.itemView.flow_diagnosis.addView(flow)
                }

                holder.itemView.tv_patient_name.text = item?.ordMobileDiagnosisDto?.userName ?: ""
                // A userSex of "1" shows 男, and any other value, null included, shows 女, followed
                // by a trailing space.
                holder.itemView.tv_patient_user_sex.text = "${if (item?.ordMobileDiagnosisDto?.usrUserReqDto?.userSex == "1") "男" else "女"} "
                holder.itemView.tv_patient_user_age.text = item?.ordMobileDiagnosisDto?.usrUserReqDto?.age
                // Null advice becomes an empty string, which matches the block being hidden above.
                holder.itemView.edt_doctor_idea.setText(item?.ordMobileDiagnosisDto?.treatmentAdvice ?: "")
            }
            ItemType.WEST_DRUG -> {
                val item = list!![position]
                // The wrapper is unwrapped to its fee list, which AdviseWmView displays after
                // setList and notifyDataSetChanged.
                val wmList = (item as OrdPreviewPageDto.IndexOrdWmPrescriptionResDto).ordWmPrescriptionResDto.ordWmFeeResDtoList
                val advicWestView = holder.itemView.findViewById<AdviseWmView>(R.id.advise_west_view)
                advicWestView.setList(wmList)
                // The western-drug view always receives "0", while the treat, check and inspect
                // sections pass isCloseInquiryOrd.
                advicWestView.setExtraData("0")
                advicWestView.notifyDataSetChanged()
            }
            ItemType.CHINA_DRUG -> {
                val item = list!![position]
                val tcmList = (item as OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto).ordTcmPrescriptionResDto.ordTcmFeeResDtoList
                val recyclerDoctorChina = holder.itemView.findViewById<RecyclerView>(R.id.recycler_doctor_advise_china)
                // A new adapter is built on every bind. The context must be a non-null Activity,
                // or the !! or the cast throws. All five callbacks are empty lambdas, so
                // interactions in this list have no effect.
                val adviseTcmAdapter = AdviseTcmAdapter(
                        context!! as Activity,
                        "0",
                        tcmList, { _, _ ->

                }, {

                }, {

                }, {

                }, { _, _ ->

                })
                recyclerDoctorChina.adapter = adviseTcmAdapter
            }
            ItemType.TREAT -> {
                val item = list!![position]
                val inspectList = (item as OrdPreviewPageDto.IndexOrdMobileProjectResDto).ordMobileProjectResDto.ordProjectFeeResDtoList
                val adviseView = holder.itemView.findViewById<AdviseView>(R.id.advise_view)
                adviseView.setList(inspectList)
                // A null isCloseInquiryOrd is passed as "0".
                adviseView.setExtraData(isCloseInquiryOrd ?: "0")
                adviseView.notifyDataSetChanged()
            }
            ItemType.CHECK_OUT -> {
                val item = list!![position]
                // Check-out items feed ordCheckFeeResDtoList into the same AdviseView type that
                // the treat section uses.
                val inspectList = (item as OrdPreviewPageDto.IndexOrdCheckAdviceResDto).ordCheckAdviceResDto.ordCheckFeeResDtoList
                val adviseView = holder.itemView.findViewById<AdviseView>(R.id.advise_view)
                adviseView.setList(inspectList)
                adviseView.setExtraData(isCloseInquiryOrd ?: "0")
                adviseView.notifyDataSetChanged()
            }
            ItemType.INSPECT -> {
                val item = list!![position]
                // The inspect section reads inspectList rather than a fee list, but binds it the
                // same way.
                val inspectList = (item as OrdPreviewPageDto.IndexOrdMobileInspectResDto).ordMobileInspectResDto.inspectList
                val adviseView = holder.itemView.findViewById<AdviseView>(R.id.advise_view)
                adviseView.setList(inspectList)
                adviseView.setExtraData(isCloseInquiryOrd ?: "0")
                adviseView.notifyDataSetChanged()
            }
        }
    }
}
