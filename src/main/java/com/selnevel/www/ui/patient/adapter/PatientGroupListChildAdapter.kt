/*
 * Binds each patient search result into an item_patient_recycler row and opens
 * HistoricalCasesActivity when the row is tapped. The list may be null and is read directly on
 * every bind. Each bean field falls back to an empty string or a default when it is missing, so a
 * row always binds even when its bean is null.
 */
package com.selnevel.www.ui.patient.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.utils.CommonUtil
import kotlinx.android.synthetic.main.item_patient_recycler.view.*

class PatientGroupListChildAdapter(
    private val context: Activity,
    var list:  List<PatientListSearchBean>?
) : RecyclerView.Adapter<PatientGroupListChildAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_patient_recycler, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called while the list is null.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        holder.itemView.apply {
            img_doctor_avatar.loadImage(bean?.patientHeadUrl, R.mipmap.ic_patient_default)
            tv_user_name.text = bean?.userName ?: ""
            tv_age.text = bean?.age ?: ""
            tv_phone.text = CommonUtil.getEncryPhone(bean?.billId ?: "")
            // Only the exact string "1" shows 男; any other value, including null, shows 女.
            img_sex.text = if (bean?.userSex == "1") "男" else "女"
        }

        holder.itemView.setOnClickListener {
            // Nullable values passed through toString() become the literal text "null" when the
            // bean or field is missing. ordState defaults to "0", so a missing state becomes 0,
            // while a non-numeric value makes toInt() throw when the row is tapped.
            HistoricalCasesActivity.launch(context, bean?.userId.toString(), bean?.brandId ?: "",
                bean?.inquiryOrdId ?: "", CustomConversationList(targetId = bean?.ryGroupId.toString()
                    , age = bean?.age ?: "", brandId = bean?.brandId ?: ""
                    , userId = bean?.userId.toString(), payOrderId = bean?.inquiryOrdId ?: ""
                    , patientName = bean?.userName ?: ""
                    , state = (bean?.ordState ?: "0").toInt()
                    , leadId = GlobalParam.userInfo?.id.toString(), ryUserId = bean?.ryUserId
                        ?: "", sex = bean?.userSex.toString()
                )
            )
        }
    }


}
