/*
 * Shows a nullable, replaceable list of patients as RecyclerView rows from item_prescribe_patient,
 * with name, billId and age. Tapping a row passes that row's PatientData to the clickItem callback
 * given at construction. clearData swaps in an empty list and redraws, which empties the view.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.utils.CommonUtil
import kotlinx.android.synthetic.main.item_prescribe_patient.view.*

/**
 * des: 搜索 病人 列表 Adapter
 */
class PatientSearchAdapter(private val context: Context?, var list: List<PatientData>?, private val clickItem: (data: PatientData) -> Unit) : RecyclerView.Adapter<PatientSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_prescribe_patient, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val info = list?.get(position)
        holder.itemView.run {
            tv_patient_name.text = info?.userName ?: ""
            tv_patient_phone.text = info?.billId ?: ""
            // Year, month and day go in as strings, so a null patient or field reaches
            // CommonUtil.getAge as the text "null".
            tv_patient_age.text = CommonUtil.getAge("${info?.year}", "${info?.month}", "${info?.day}")
            // The listener captures this row's info; a null entry throws when tapped instead of
            // calling the callback.
            setOnClickListener {
                clickItem.invoke(info ?: throw NullPointerException())
            }
        }
    }

    /**
     * 获取病人年龄
     */
    private fun getAge(info: PatientData?): String {
        val year = "${info?.year}"
        val month = "${info?.month}"
        val day = "${info?.day}"
        // For example, year 3, month 2, day 5 gives "3岁2月5天".
        return "${year}" + "岁" + "${month}" + "月" + "${day}" + "天"
    }

    /**
     * 获取病人性别
     */
    private fun getSex(info: PatientData?): String {
        // A missing sex defaults to "1", which maps to 男; any other value maps to 女.
        val sex = info?.userSex ?: "1"
        return if (sex == "1") {
            "男"
        } else {
            "女"
        }
    }

    fun clearData() {
        list = arrayListOf()
        // Without this full refresh, the RecyclerView would keep showing the old rows after the
        // list is replaced.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
