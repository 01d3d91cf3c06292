/*
 * Shows a list of advice-review records as clickable rows. Each row gets an avatar, the patient
 * and doctor names, a role label, a time line and a state badge, all chosen from the record's
 * processState. A tap passes the record and its source type back through the itemClick callback
 * supplied by the host.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.prescription.bean.AdviseExamineBean
import kotlinx.android.synthetic.main.item_advise_examine_recycler.view.*

import java.text.SimpleDateFormat
import java.util.Date

class AdviseExamineAdapter(
    private val context: Context,
    private val list: List<AdviseExamineBean>?,
    private val itemClick: (AdviseExamineBean, String) -> Unit,
) :
    RecyclerView.Adapter<AdviseExamineAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_advise_examine_recycler, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: AdviseExamineBean? = list?.get(position)
        holder.itemView.img_article.loadImage(item?.userHeadImgUrl ?: "", R.mipmap.ic_patient_default)
        holder.itemView.tv_patient_name.text = item?.userName ?: ""
        holder.itemView.tv_doctor_helper_name.text = item?.preDoctorName ?: ""
        // Only doctorType 2 gets the first label. Every other value, including a null item, gets
        // the second label.
        holder.itemView.tt_doctor_helper_name_type.text = if (item?.doctorType == 2) "医助" else "医生"
        // State 0 shows the review deadline from auditCloseDate as month/day. States 1 and 2 show
        // the full auditDate as a review time, and state 3 shows it as an expiry time. The else
        // branch blanks the text so a recycled row does not keep an old time.
        when (item?.processState) {
            0 -> holder.itemView.tv_send_time.text = "请于${SimpleDateFormat("MM/dd HH:mm").format(Date(item!!.auditCloseDate))}前审核并发送患者"
            1, 2 -> holder.itemView.tv_send_time.text =
                "已于${SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date(item!!.auditDate))}审核"
            3 -> holder.itemView.tv_send_time.text = "已于${SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date(item!!.auditDate))}失效"
            else -> holder.itemView.tv_send_time.text =""
        }

        // The badge is hidden only for state 0. A null item or null state is not equal to 0, so
        // the badge stays visible.
        holder.itemView.img_order_state.isVisible = item?.processState != 0
        if (item?.processState != 0) {
            holder.itemView.img_order_state.setImageResource(
                when (item?.processState) {
                    // State 1 maps to the done badge, 2 to the un badge and 3 to the invalid
                    // badge. The fallback 0 is not a valid resource id, so ImageView shows no
                    // image.
                    1 -> R.mipmap.ic_order_down
                    2 -> R.mipmap.ic_order_un
                    3 -> R.mipmap.ic_order_invalid
                    else -> 0
                }
            )
        }
        // A null prodSourceType is reported as "1".
        holder.itemView.setOnClickListener { itemClick(item!!, item.prodSourceType?:"1") }
    }
}
