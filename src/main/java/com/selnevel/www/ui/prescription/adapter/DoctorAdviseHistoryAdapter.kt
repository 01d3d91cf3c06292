/*
 * Renders a RecyclerView list of past doctor-advice prescription records, one row per
 * DoctorAdviseDetailBean. Each row shows the patient's name, sex, age and phone, the diagnosis
 * names, the prescribing time and an order-state label with a colour. Its Detail button opens
 * MedicalAdviceDetailActivity for that record's order ids. Missing fields fall back to empty text
 * rather than failing the bind.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.chat.cases.MedicalAdviceDetailActivity
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.BoldTextView
import java.text.SimpleDateFormat
import java.util.Date

class DoctorAdviseHistoryAdapter(
    private val context: Context?,
    private val list: List<DoctorAdviseDetailBean>?
) : RecyclerView.Adapter<DoctorAdviseHistoryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated against parent with attachToRoot false, so RecyclerView attaches the
        // row view itself.
        return  ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doctor_advise_history, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so no row is ever bound.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        holder.itemView.findViewById<BoldTextView>(R.id.tv_patient_name).text = bean?.usrUserReqDto?.userName ?: ""
        // Only userSex "1" picks the first label; any other value, including null, gets the
        // second.
        holder.itemView.findViewById<TextView>(R.id.tv_patient_other).text = "${if (bean?.usrUserReqDto?.userSex == "1") "男" else "女"}  ${bean?.usrUserReqDto?.age ?: ""}  ${CommonUtil.getEncryPhone(bean?.usrUserReqDto?.billId ?: "")}"
        holder.itemView.findViewById<TextView>(R.id.tv_diagnosis).text = DataUtlis.caseLisToString2(bean?.ordMobileDiagnosisDto?.preDiagnosis2?.map {
            it.diseaseName
        })
        // A missing doneDate becomes 0, which formats as the epoch in the device's default time
        // zone.
        holder.itemView.findViewById<TextView>(R.id.tv_prescribing_time).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(bean?.ordMobilePreCard?.doneDate ?: 0))
        holder.itemView.findViewById<BoldTextView>(R.id.tv_order_state).text = when (bean?.ordMobilePreCard?.ordState) {
            // 订单状态 0：确认 1：待支付 2：已支付 3：未转方 4：已转方 5：已退款 6：已作废
            "0" -> "患者未确认"
            "1" -> "待付款"
            "2" -> "已付款"
            "3" -> "未转方"
            "4" -> "已转方"
            "5" -> "已退款"
            "6" -> "已作废"
            else -> ""
        }
        // State "5" and any unknown or null state share the same grey colour.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_order_state).setTextColor(ContextCompat.getColor(context!!, when (bean?.ordMobilePreCard?.ordState) {
            //订单状态 0：确认 1：待支付 2：已支付 3：未转方 4：已转方 5：已退款 6：已作废
            "0", "1" -> R.color.color_FF6933
            "2", "4" -> R.color.color_29CC96
            "3" -> R.color.color_CC8B29
            "6" -> R.color.color_CC2929
            "5" -> R.color.color_B3C0C7
            else -> R.color.color_B3C0C7
        }))
        holder.itemView.findViewById<TextView>(R.id.btn_detail).setOnClickListener {
            // Missing ids are passed as empty strings, so the detail screen opens even without
            // them.
            MedicalAdviceDetailActivity.launch(context, bean?.ordMobilePreCard?.preCardOrdId?: "", bean?.ordMobilePreCard?.inquiryOrdId ?: "")
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
