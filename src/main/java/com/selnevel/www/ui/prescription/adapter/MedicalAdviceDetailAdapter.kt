/*
 * Shows a preview of a medical-advice record in a RecyclerView whose list mixes several DTO
 * classes, with each element's runtime class choosing its row type. getItemViewType maps the class
 * to an ItemType constant, onCreateViewHolder inflates the layout for that constant, and
 * onBindViewHolder works out the type again, casts the element and fills the row. Treatment, check
 * and inspection rows share one layout and an AdviseView, Western-drug rows use an AdviseWmView,
 * and TCM rows get a nested AdviseTcmAdapter. isCloseInquiryOrd is handed to every one of these
 * sub-views, with "0" used when it is null.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdCheckAdviceResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdMobileDiagnosisDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdMobileInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdMobilePreCard
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdMobileProjectResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexOrdWmPrescriptionResDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto.IndexUsrPatientDetail
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.advise.AdviseView
import com.selnevel.www.widget.advise.AdviseWmView

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 历史病例  医嘱详情 预览
 */
class MedicalAdviceDetailAdapter(private val context: Context?, private val isCloseInquiryOrd: String?, private val list: List<Any>?) : RecyclerView.Adapter<MedicalAdviceDetailAdapter.ViewHolder?>() {

    /**
     * A null element, a null list (list?.get yields null) or any class not listed here all fall to
     * PATIENT_DATA, so patient rows are picked by elimination rather than by an explicit check.
     */
    override fun getItemViewType(position: Int): Int {
        return when (list?.get(position)) {
            is IndexOrdMobileDiagnosisDto -> ItemType.DIAGNOSIS
            is IndexOrdMobilePreCard -> ItemType.CARD_DATA
            is IndexOrdWmPrescriptionResDto -> ItemType.WEST_DRUG
            is IndexOrdTcmPrescriptionResDto -> ItemType.CHINA_DRUG
            is IndexOrdMobileProjectResDto -> ItemType.TREAT
            is IndexOrdCheckAdviceResDto -> ItemType.CHECK_OUT
            is IndexOrdMobileInspectResDto -> ItemType.INSPECT
            else -> ItemType.PATIENT_DATA
        }
    }

    /**
     * A null list still reports one row; getItemViewType turns it into PATIENT_DATA, which binds
     * with an empty name and the sex text from the non-"1" branch.
     */
    override fun getItemCount() = list?.size ?: 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = when (viewType) {
            ItemType.DIAGNOSIS -> LayoutInflater.from(context).inflate(R.layout.layout_history_cases_advic, parent, false)
            ItemType.WEST_DRUG -> LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_west_drug, parent, false)
            ItemType.CHINA_DRUG -> LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_china_drug, parent, false)
            // These three types share one layout, so that layout must hold the AdviseView with id
            // advise_view that each of their bind branches looks up.
            ItemType.TREAT, ItemType.CHECK_OUT, ItemType.INSPECT -> LayoutInflater.from(context).inflate(R.layout.layout_doctor_advic_inspect, parent, false)
            ItemType.CARD_DATA -> LayoutInflater.from(context).inflate(R.layout.item_advic_card_info, parent, false)
            else -> LayoutInflater.from(context).inflate(R.layout.layout_historical_cases_detail, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The type is recomputed from the element; it matches the holder's view type because both
        // come from getItemViewType for the same position.
        val type = getItemViewType(position)
        when (type) {
            ItemType.DIAGNOSIS -> {
                // The is check also covers a null list, leaving mItemsBean null so each field
                // below falls back to empty text or a hidden block.
                val mItemsBean: IndexOrdMobileDiagnosisDto? = if (list?.get(position) is IndexOrdMobileDiagnosisDto) list[position] as IndexOrdMobileDiagnosisDto else null
                holder.itemView.findViewById<TextView>(R.id.tv_diagnosis_2).text = DataUtlis.caseLisToString(mItemsBean?.ordMobileDiagnosisDto?.preDiagnosis2?.map { it.diseaseName })
                // The safe-call chain gives null when the bean, the DTO or the advice is null, and
                // null != false is true, so the block is hidden in those cases and for empty
                // advice; only non-empty advice shows it.
                holder.itemView.findViewById<RelativeLayout>(R.id.rl_doctor_idea_2).visibility = if (mItemsBean?.ordMobileDiagnosisDto?.treatmentAdvice?.isNullOrEmpty() != false) View.GONE else View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_doctor_idea_2).text = mItemsBean?.ordMobileDiagnosisDto?.treatmentAdvice ?: ""
                // Only a non-null ordState touches the icon; values "0" to "6" pick a status image
                // and any other string passes resource id 0.
                if (mItemsBean?.ordMobileDiagnosisDto?.ordState != null) holder.itemView.findViewById<ImageView>(R.id.img_order_state).setImageResource(
                        when (mItemsBean?.ordMobileDiagnosisDto?.ordState) {
                            "0" -> R.mipmap.ic_pay_sure
                            "1" -> R.mipmap.ic_un_pay
                            "2" -> R.mipmap.ic_pay_done
                            "3" -> R.mipmap.ic_un_transfer
                            "4" -> R.mipmap.ic_transfer_done
                            "5" -> R.mipmap.ic_pay_back
                            "6" -> R.mipmap.ic_overdue
                            else -> 0
                        }
                )
            }

            ItemType.TREAT -> {
                // The unchecked cast holds because getItemViewType returned TREAT for this
                // position only when the element is this class; the same reasoning covers the
                // other casts below.
                val item = list!![position] as IndexOrdMobileProjectResDto
                val adviseView = holder.itemView.findViewById<AdviseView>(R.id.advise_view)
                adviseView.setList(item.ordMobileProjectResDto.ordProjectFeeResDtoList)
                adviseView.setExtraData(isCloseInquiryOrd ?: "0")
                // The list and the flag are both set before the refresh so the view redraws with
                // both in place.
                adviseView.notifyDataSetChanged()
            }

            ItemType.CHECK_OUT -> {
                val item = list!![position] as IndexOrdCheckAdviceResDto
                val adviseView = holder.itemView.findViewById<AdviseView>(R.id.advise_view)
                adviseView.setList(item.ordCheckAdviceResDto.ordCheckFeeResDtoList)
                adviseView.setExtraData(isCloseInquiryOrd ?: "0")
                adviseView.notifyDataSetChanged()
            }

            ItemType.INSPECT -> {
                val item = list!![position] as IndexOrdMobileInspectResDto
                val adviseView = holder.itemView.findViewById<AdviseView>(R.id.advise_view)
                adviseView.setList(item.ordMobileInspectResDto.inspectList)
                adviseView.setExtraData(isCloseInquiryOrd ?: "0")
                adviseView.notifyDataSetChanged()
            }

            ItemType.WEST_DRUG -> {
                val item = list!![position] as IndexOrdWmPrescriptionResDto
                val adviseWmView = holder.itemView.findViewById<AdviseWmView>(R.id.advise_west_view)
                adviseWmView.setList((item.ordWmPrescriptionResDto.ordWmFeeResDtoList))
                adviseWmView.setExtraData(isCloseInquiryOrd ?: "0")
                adviseWmView.notifyDataSetChanged()
            }

            ItemType.CHINA_DRUG -> {
                val item = list!![position] as IndexOrdTcmPrescriptionResDto
                val mRecyclerView = holder.itemView.findViewById<RecyclerView>(R.id.recycler_doctor_advise_china)
                // A new nested adapter is built on every bind, and context must be a non-null
                // Activity or the !! and the cast throw. All five callbacks are empty lambdas, so
                // edit, delete, template and price actions raised inside the nested list do
                // nothing in this screen.
                val adviseTcmAdapter = AdviseTcmAdapter(
                        context!! as Activity,
                        isCloseInquiryOrd ?: "0",
                        list = item.ordTcmPrescriptionResDto.ordTcmFeeResDtoList,
                        editClick = { editData, prescriptionPositionList -> },
                        deleteClick = { },
                        saveTemplate = { },
                        useTemplate = { },
                        refreshPrice = { chineseDrugDetailsResDtoList, position -> })
                mRecyclerView.adapter = adviseTcmAdapter
            }

            ItemType.PATIENT_DATA -> {
                val usrPatientDetail = if (list?.get(position) is IndexUsrPatientDetail) list[position] as IndexUsrPatientDetail else null
                holder.itemView.findViewById<TextView>(R.id.tv_patient_name).text = "姓名：" + (usrPatientDetail?.usrPatientDetail?.userName ?: "")
                // Only userSex "1" shows 男; any other value, including null, shows 女.
                holder.itemView.findViewById<TextView>(R.id.tv_patient_sex).text = "性别：" + if (usrPatientDetail?.usrPatientDetail?.userSex == "1") "男" else "女"
                // year, month and day may each be null here and are passed to CommonUtil.getAge
                // unchanged.
                holder.itemView.findViewById<TextView>(R.id.tv_patient_age).text = "年龄：" + CommonUtil.getAge(usrPatientDetail?.usrPatientDetail?.year, usrPatientDetail?.usrPatientDetail?.month, usrPatientDetail?.usrPatientDetail?.day)
            }

            ItemType.CARD_DATA -> {
                val cardData = if (list?.get(position) is IndexOrdMobilePreCard) list[position] as IndexOrdMobilePreCard else null
                holder.itemView.findViewById<TextView>(R.id.tv_card_id).text = "编号: " + (cardData?.ordMobilePreCard?.preCardOrdId ?: "")
                // doneDate is read as epoch milliseconds; a null value becomes 0L, which formats
                // in the device time zone, e.g. "1970-01-01 08:00" at UTC+8.
                holder.itemView.findViewById<TextView>(R.id.tv_card_create_time).text = "日期: " + SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(cardData?.ordMobilePreCard?.doneDate ?: 0L))
            }
        }
    }

    /**
     * No views are cached in the holder; each bind looks up its views again with findViewById on
     * itemView.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * These numbers are the view types returned to RecyclerView; they only need to be distinct,
     * and each needs a matching branch in onCreateViewHolder and onBindViewHolder, with
     * PATIENT_DATA also serving as the fallback for unknown elements.
     */
    object ItemType {
        const val DIAGNOSIS: Int = 0
        const val WEST_DRUG: Int = 1
        const val CHINA_DRUG: Int = 2
        const val TREAT: Int = 3
        const val CHECK_OUT: Int = 4
        const val INSPECT: Int = 5
        const val PATIENT_DATA: Int = 6
        const val CARD_DATA: Int = 7
    }
}
