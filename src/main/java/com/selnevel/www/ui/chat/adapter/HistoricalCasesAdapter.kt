/*
 * Binds a mixed list of past online inquiry orders and offline medical records into one
 * RecyclerView, with each row inflated from the same item layout. onBindViewHolder branches on the
 * item's runtime type and fills the same shared views (type label with icon, time, description and
 * diagnosis) from whichever bean it finds. The click listener set per row opens either the inquiry
 * detail screen or a web page for the record.
 */
package com.selnevel.www.ui.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.extension.Constant
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.chat.bean.HistoricalCasesBean
import com.selnevel.www.ui.chat.bean.HistoryMedicalsBean
import com.selnevel.www.ui.chat.cases.HistoricalCasesDetailActivity
import com.selnevel.www.ui.web.WebViewActivity
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.BoldTextView

import java.text.SimpleDateFormat
import java.util.Date

/**
 * context is dereferenced with !! during binding and in click listeners, so a null context throws
 * once any row is bound.
 */
class HistoricalCasesAdapter(val context: Context?, var list: List<Any>?) :
    RecyclerView.Adapter<HistoricalCasesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_historical_cases, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)
        // Hides the divider under the last row. Elvis binds tighter than ==, so with 3 items
        // position 2 compares 3 == 3 and the divider is gone.
        holder.itemView.findViewById<View>(R.id.view_v_line).visibility =
            if (position + 1 == list?.size ?: 1) View.GONE else View.VISIBLE
        when (info) {
            // A null item takes this branch, so its time, description and type fall back to
            // defaults.
            null, is HistoricalCasesBean -> {
                val beanList = (info as HistoricalCasesBean?)?.preDiagnosis2?.map { it.diseaseName }
                // Icon depends on the inquiry type of the order
                var drawable = ContextCompat.getDrawable(
                    context!!, when ((info as HistoricalCasesBean?)?.buyType) {
                        Constant.InquiryType.CALL.toString() -> R.mipmap.ic_cases_advise_phone
                        Constant.InquiryType.CONCENIENT.toString() -> R.mipmap.ic_cases_advise_fangbian
                        Constant.InquiryType.VIDEO.toString() -> R.mipmap.ic_cases_advise_video
                        else -> R.mipmap.ic_cases_advise_text
                    }
                )
                // setCompoundDrawables draws nothing unless bounds are set, so bounds are taken
                // from the drawable's minimum size.
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                // Formats the order's creation time as epoch milliseconds, and a missing value
                // shows as time 0.
                holder.itemView.findViewById<TextView>(R.id.tv_advice_time).text = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(Date(info?.inquiryOrdCreateDate ?: 0L))
                holder.itemView.findViewById<TextView>(R.id.tv_des).text = info?.description ?: ""
                holder.itemView.findViewById<TextView>(R.id.tv_advise).text = DataUtlis.caseLisToString(beanList)
                holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_type).text = when (info?.buyType) {
                    Constant.InquiryType.CALL.toString() -> "电话问诊"
                    Constant.InquiryType.CONCENIENT.toString() -> "方便问诊"
                    Constant.InquiryType.VIDEO.toString() -> "视频问诊"
                    else -> "图文问诊"
                }
                holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_type)
                    .setCompoundDrawables(drawable, null, null, null)
                // A missing order id still launches the detail screen, passing an empty string.
                holder.itemView.setOnClickListener {
                    HistoricalCasesDetailActivity.launch(context!!, (info as HistoricalCasesBean?)?.inquiryOrdId ?: "")
                }
            }
            // Offline records reuse the inquiry layout, relabelling the description slot as the
            // doctor's name.
            null, is HistoryMedicalsBean -> {
                holder.itemView.findViewById<TextView>(R.id.tt_des).text = "医生："
                holder.itemView.findViewById<TextView>(R.id.tv_des).text = (info as HistoryMedicalsBean?)?.doctorName ?: ""
                holder.itemView.findViewById<TextView>(R.id.tv_advise).text = (info as HistoryMedicalsBean?)?.diagnosis ?: ""
                holder.itemView.findViewById<TextView>(R.id.tv_advice_time).text =
                    SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date((info as HistoryMedicalsBean?)?.createDate ?: 0L))
                var drawable = ContextCompat.getDrawable(context!!, R.mipmap.ic_case_advise_offline)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_type).text = "线下就诊"
                holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_type)
                    .setCompoundDrawables(drawable, null, null, null)
                holder.itemView.setOnClickListener {
                    // Records without a detail URL ignore taps.
                    if ((info as HistoryMedicalsBean?)?.detailUrl.isNullOrEmpty()) {
                        return@setOnClickListener
                    }
                    // The token is appended with "&", so the stored URL is expected to already
                    // carry a query string, e.g. "…?id=5" becomes "…?id=5&token=…".
                    WebViewActivity.launch(
                        context!!,
                        "" + (info as HistoryMedicalsBean?)?.detailUrl + "&token=${GlobalParam.token}",
                        "病历详情"
                    )
                }
            }
        }
    }

    /**
     * Holds no view references, and every lookup is done by findViewById in onBindViewHolder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
