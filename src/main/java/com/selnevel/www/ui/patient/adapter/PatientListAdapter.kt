/*
 * Shows a nullable list of patient records as RecyclerView rows. Each row loads the avatar with
 * Glide, using a default patient image as the placeholder, and fills in the name, age, phone text
 * (passed through CommonUtil.getEncryPhone) and a sex label. Tapping a row opens
 * HistoricalCasesActivity with that patient's ids and a CustomConversationList built from the same
 * record plus the current user's id from GlobalParam.
 */
package com.selnevel.www.ui.patient.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selnevel.www.R
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.ui.patient.bean.PatientListBean
import com.selnevel.www.utils.CommonUtil
import kotlinx.android.synthetic.main.item_patient_recycler.view.*

class PatientListAdapter(private val context: Activity, var list: List<PatientListBean>?) :
    RecyclerView.Adapter<PatientListAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.item_patient_recycler, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so onBindViewHolder is only reached when the list is
        // non-null and the position is valid.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        Glide.with(context).load(bean?.headImageUrl).apply(RequestOptions.placeholderOf(R.mipmap.ic_patient_default)).into(holder.itemView.img_doctor_avatar)
        holder.itemView.tv_user_name.text = bean?.userName ?: ""
        holder.itemView.tv_age.text = bean?.age ?: ""
        holder.itemView.tv_phone.text = CommonUtil.getEncryPhone(bean?.billId ?: "")
        // Only the exact string "1" gives 男 (male); any other value, including null, shows 女
        // (female).
        holder.itemView.img_sex.text = if (bean?.userSex == "1") "男" else "女"
        holder.itemView.setOnClickListener {
            // The listener captures the bean bound at this moment. A null userId or ryGroupId goes
            // through toString() and becomes the text "null", not an empty string.
            HistoricalCasesActivity.launch(
                context,
                bean?.userId.toString(),
                bean?.brandId ?: "",
                bean?.inquiryOrdId ?: "",
                CustomConversationList(
                    bean?.age,
                    bean?.brandId,
                    patientName = bean?.userName,
                    payOrderId = bean?.inquiryOrdId ?: "",
                    sex = bean?.userSex.toString(),
                    state = (bean?.ordState ?: "0").toInt(),
                    targetId = bean?.ryGroupId.toString(),
                    userId = bean?.userId.toString(),
                    leadId = GlobalParam.userInfo?.id.toString(),
                    createState = bean?.createState ?: 0,
                    ryUserId = bean?.ryUserId
                )
            )
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
