/*
 * Binds one row per team. When mSelfInfo is set, the first row is the doctor's own team, followed
 * by list's items. header() gives that offset of 0 or 1, and getItemCount and onBindViewHolder
 * both use it to map positions. Tapping a row launches MyAskDiagnosisActivity for that team.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.prescription.activity.MyAskDiagnosisActivity
import com.selnevel.www.ui.prescription.bean.MyAskListDiagnosisBean

/**
 * The teams whose consultations the doctor may see: the doctor's own (mSelfInfo) first when there
 * is one, then the other leads' teams, each with its count. A tap opens that team's consultations.
 */
class MyAskDiagnosisListAdapter(
    private val context: Context,
    var mSelfInfo: MyAskListDiagnosisBean?,
    private val list: List<MyAskListDiagnosisBean>?
) : RecyclerView.Adapter<MyAskDiagnosisListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun header() = if (mSelfInfo != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ask_diagnosis_list, parent, false))

    /**
     * With mSelfInfo set and three teams the count is 4; a null list leaves only the header row.
     */
    override fun getItemCount() = header() + (list?.size ?: 0)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position 0 is mSelfInfo when it exists. Otherwise position p reads list[p - header()],
        // so with a header, position 2 reads list[1].
        val team = (if (position < header()) mSelfInfo else list?.get(position - header())) ?: return
        holder.itemView.findViewById<ImageView>(R.id.img_lead_avatar).loadImage(team.leadHeadImgUrl, R.mipmap.ic_patient_default)
        // Rows with mySelf == 1 read 我的问诊; the others name the lead.
        holder.itemView.findViewById<TextView>(R.id.tv_team_name).text = if (team.mySelf == 1) "我的问诊" else "${team.leadName}医生的问诊"
        holder.itemView.findViewById<TextView>(R.id.tv_ord_count).text = team.count.toString()
        holder.itemView.setOnClickListener {
            MyAskDiagnosisActivity.launch(context, team.leadId, team.leadName, team.mySelf.toString(), team.prescriptionAuth)
        }
    }
}
