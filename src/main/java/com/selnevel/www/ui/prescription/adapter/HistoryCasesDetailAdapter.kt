/*
 * Renders a mixed list of order preview DTOs as RecyclerView rows, one layout per record kind.
 * getItemViewType maps each element's runtime class to an ItemType code, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the element again by that same code
 * before filling views. Diagnosis rows show patient data and build a nested image grid from a
 * comma-separated attachment string; the other rows pass fee or item lists to NewAdviseView or
 * NewAdviseTcmAdapter. The item list is held as given; every bind looks up its views by id.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.extension.Constant
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.mine.PictrueDetailActivity
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.advise.NewAdviseView

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Both constructor values are nullable; a null list gives zero rows, while binds of diagnosis
 * image clicks and herbal rows dereference context with !!, so those need a non-null context.
 */
class HistoryCasesDetailAdapter(val context: Context?, private val list: List<Any>?) : RecyclerView.Adapter<HistoryCasesDetailAdapter.ViewHolder>() {

    /**
     * Codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch on these
     * exact values, so a new kind needs an entry in all three.
     */
    object ItemType {
        const val DIAGNOSIS = 0
        const val WEST_DRUG = 1
        const val CHINA_DRUG = 2
        const val TREAT = 3
        const val CHECK_OUT = 4
        const val INSPECT = 5
    }

    /**
     * Tests the element's class in order and returns the first match; an element of any other
     * class gets the base implementation's result, 0, which equals DIAGNOSIS.
     */
    override fun getItemViewType(position: Int): Int {
        // list!! holds because RecyclerView only asks for positions below getItemCount, which is 0
        // for a null list.
        return if (list!![position] is OrdPreviewPageDto.IndexOrdMobileDiagnosisDto) {
            ItemType.DIAGNOSIS
        } else if (list[position] is OrdPreviewPageDto.IndexOrdWmPrescriptionResDto) {
            ItemType.WEST_DRUG
        } else if (list[position] is OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto) {
            ItemType.CHINA_DRUG
        } else if (list[position] is OrdPreviewPageDto.IndexOrdMobileProjectResDto) {
            ItemType.TREAT
        } else if (list[position] is OrdPreviewPageDto.IndexOrdCheckAdviceResDto) {
            ItemType.CHECK_OUT
        } else if (list[position] is OrdPreviewPageDto.IndexOrdMobileInspectResDto) {
            ItemType.INSPECT
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * A null list counts as empty, so no position-based method runs for it.
     */
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Views are inflated against parent with attachToRoot false so RecyclerView can attach them
     * itself; the else branch reuses the diagnosis layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        with(parent) {
            return when (viewType) {
                ItemType.DIAGNOSIS -> ViewHolder(inflater.inflate(R.layout.layout_historical_cases_detail2, this, false))
                ItemType.WEST_DRUG -> ViewHolder(inflater.inflate(R.layout.layout_doctor_advic_west_drug2, this, false))
                ItemType.CHINA_DRUG -> ViewHolder(inflater.inflate(R.layout.layout_doctor_advic_china_drug2, this, false))
                // Treatment, lab test and examination rows share one layout and differ only in the
                // title and count text set at bind time.
                ItemType.TREAT, ItemType.CHECK_OUT, ItemType.INSPECT -> ViewHolder(inflater.inflate(R.layout.layout_doctor_advic_inspect2, this, false))
                else -> ViewHolder(inflater.inflate(R.layout.layout_historical_cases_detail2, this, false))
            }
        }
    }

    /**
     * Recomputes the view type from the element instead of reading holder.itemViewType, so the
     * element cast always follows its current class.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ItemType.DIAGNOSIS -> {
                // Uses let without a safe call, and the cast targets a nullable type, so a null
                // element reaches the block and every field below falls back to its default.
                list?.get(position).let {
                    val mIndexOrdMobileDiagnosisDto = it as OrdPreviewPageDto.IndexOrdMobileDiagnosisDto?
                    val caseNameList = mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.preDiagnosis2?.map { it.diseaseName }

                    // Passes the disease names of preDiagnosis2, or null when any link in the
                    // chain is null.
                    holder.itemView.findViewById<TextView>(R.id.tv_diagnosis_2).text = DataUtlis.caseLisToString(caseNameList)
                    // The advice row is hidden when treatmentAdvice is null or empty and shown
                    // otherwise; the same rule drives the description row.
                    holder.itemView.findViewById<LinearLayout>(R.id.rl_doctor_idea).visibility = if (mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.treatmentAdvice.isNullOrEmpty()) View.GONE else View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_doctor_idea_2).text = mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.treatmentAdvice ?: ""
                    holder.itemView.findViewById<TextView>(R.id.tv_patient_name).text = mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.userName ?: ""
                    holder.itemView.findViewById<TextView>(R.id.tv_patient_age).text = mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.age ?: ""
                    // A missing userSex is treated as "1", so null or "1" shows 男 and any other
                    // value shows 女.
                    holder.itemView.findViewById<TextView>(R.id.tv_patient_sex).text = if ((mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.userSex ?: "1") == "1") "男" else "女"
                    // Builds "label  |  yyyy-MM-dd HH:mm"; a null creation date becomes 0L, the
                    // epoch instant, formatted in the device's default time zone, and a buyType of
                    // "abc" yields the 图文问诊 label.
                    holder.itemView.findViewById<TextView>(R.id.tv_medical_advice_time).text = "${getInquiryType(mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.buyType
                        ?: "")}  |  ${SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.inquiryOrdCreateDate
                            ?: 0L))}"
                    holder.itemView.findViewById<LinearLayout>(R.id.layout_description).visibility = if (mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.description.isNullOrEmpty()) View.GONE else View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_description).text = mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.description
                            ?: ""
                    // When there are no attachments only the block is hidden; the image adapter
                    // from an earlier bind stays on the recycled view.
                    if (mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.enclosure.isNullOrEmpty()) {
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_extra_data).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_extra_data).visibility = View.VISIBLE
                        // Adds 3dp on every side of each image, so two neighbouring images sit 6dp
                        // apart.
                        val itemDecoration = object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                outRect.left = ScreenUtil.dip2px(context, 3f)
                                outRect.right = ScreenUtil.dip2px(context, 3f)
                                outRect.top = ScreenUtil.dip2px(context, 3f)
                                outRect.bottom = ScreenUtil.dip2px(context, 3f)
                            }
                        }
                        // Recycled holders already carry the spacing decoration
                        if (holder.itemView.findViewById<RecyclerView>(R.id.recycler_img).itemDecorationCount == 0) {
                            holder.itemView.findViewById<RecyclerView>(R.id.recycler_img).addItemDecoration(itemDecoration)
                        }
                        // Splitting "a.jpg,b.jpg" gives two entries; a trailing comma would add an
                        // empty entry that is still counted and loaded.
                        val mImageList = mIndexOrdMobileDiagnosisDto?.ordMobileDiagnosisDto?.enclosure?.split(",")

                        // A fresh adapter is created on every bind and captures this row's
                        // mImageList, replacing whatever the recycled holder showed before.
                        holder.itemView.findViewById<RecyclerView>(R.id.recycler_img).adapter = object : RecyclerView.Adapter<ImgViewHolder>() {
                            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImgViewHolder {
                                return ImgViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pop_img, parent, false))
                            }

                            override fun getItemCount(): Int {
                                return mImageList?.size ?: 0
                            }

                            override fun onBindViewHolder(holder: ImgViewHolder, position: Int) {
                                holder.itemView.findViewById<ImageView>(R.id.img_pop_patient).loadImage(mImageList?.get(position))

                                holder.itemView.setOnClickListener {
                                    // Opens the viewer with a copy of the whole image list and the
                                    // tapped index, so it can page to the other attachments.
                                    PictrueDetailActivity.launch(context!!, ArrayList(mImageList!!), position)
                                }
                            }
                        }
                    }
                }


            }
            ItemType.WEST_DRUG -> {
                // The cast cannot fail here because getItemViewType chose WEST_DRUG from this same
                // element.
                val mIndexOrdWmPrescriptionResDto = list!![position] as OrdPreviewPageDto.IndexOrdWmPrescriptionResDto
                val mList = mIndexOrdWmPrescriptionResDto.ordWmPrescriptionResDto.ordWmFeeResDtoList
                (holder.itemView.findViewById<NewAdviseView>(R.id.advise_west_view)).apply {
                    // The view receives the new list first and then notifyDataSetChanged, so it
                    // refreshes against the data of the current row.
                    setList(mList)
                    notifyDataSetChanged()
                }
            }
            ItemType.CHINA_DRUG -> {
                val mIndexOrdTcmPrescriptionResDto = list!![position] as OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto
                val mList = mIndexOrdTcmPrescriptionResDto.ordTcmPrescriptionResDto.ordTcmFeeResDtoList
                holder.itemView.findViewById<RecyclerView>(R.id.recycler_doctor_advise_china).apply {
                    // The context is cast to Activity, so this row type needs the adapter to be
                    // built with an Activity.
                    adapter = NewAdviseTcmAdapter(context!! as Activity, mList)
                }
            }
            ItemType.TREAT -> {
                val mIndexOrdMobileProjectResDto = list!![position] as OrdPreviewPageDto.IndexOrdMobileProjectResDto
                val mList = mIndexOrdMobileProjectResDto.ordMobileProjectResDto.ordProjectFeeResDtoList
                (holder.itemView.findViewById<NewAdviseView>(R.id.advise_view)).apply {
                    // Sets the shared layout's title to 治疗; the count line shows the list size,
                    // for example three fees give "共 3 种".
                    holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_position).text = "治疗"
                    holder.itemView.findViewById<TextView>(R.id.tv_advise_num).text = "共 ${mList.size} 种"
                    setList(mList)
                    notifyDataSetChanged()
                }
            }
            ItemType.CHECK_OUT -> {
                val mIndexOrdCheckAdviceResDto = list!![position] as OrdPreviewPageDto.IndexOrdCheckAdviceResDto
                val mList = mIndexOrdCheckAdviceResDto.ordCheckAdviceResDto.ordCheckFeeResDtoList

                (holder.itemView.findViewById<NewAdviseView>(R.id.advise_view)).apply {
                    // Same shared layout as treatment rows, titled 检验 and counted from
                    // ordCheckFeeResDtoList.
                    holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_position).text = "检验"
                    holder.itemView.findViewById<TextView>(R.id.tv_advise_num).text = "共 ${mList.size} 种"
                    setList(mList)
                    notifyDataSetChanged()
                }
            }
            ItemType.INSPECT -> {
                val mIndexOrdMobileInspectResDto = list!![position] as OrdPreviewPageDto.IndexOrdMobileInspectResDto
                val mList = mIndexOrdMobileInspectResDto.ordMobileInspectResDto.inspectList
                (holder.itemView.findViewById<NewAdviseView>(R.id.advise_view)).apply {
                    // Same shared layout, titled 检查, with the count taken from inspectList.
                    holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_position).text = "检查"
                    holder.itemView.findViewById<TextView>(R.id.tv_advise_num).text = "共 ${mList.size} 种"
                    this.setList(mList)
                    notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * Holds no view references; every bind finds its views by id on itemView.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class ImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * 获取问诊类型
     */
    private fun getInquiryType(buyType: String): String {
        /**
         * A buyType that does not parse as an Int, or any value other than the call, convenient
         * or video constants, shows 图文问诊.
         */
        return if (buyType.toIntOrNull() == Constant.InquiryType.CALL) {
            "电话问诊"
        } else if (buyType.toIntOrNull() == Constant.InquiryType.CONCENIENT) {
            "方便问诊"
        } else if (buyType.toIntOrNull() == Constant.InquiryType.VIDEO) {
            "视频问诊"
        } else {
            "图文问诊"
        }
    }

}
