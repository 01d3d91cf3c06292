/*
 * Binds each RepeatPrescriptionList into a row that shows patient details, the application number,
 * the creation time and a status label, and opens RepeatPrescriptionDetailActivity from the detail
 * button. The label text comes from the tab-level state that the fragment passes in, not from the
 * item. The label colour and the refund tag depend on the item's payState and ordState.
 */
package com.selnevel.www.ui.repeat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.repeat.RepeatPrescriptionDetailActivity
import com.selnevel.www.ui.repeat.bean.RepeatPrescriptionList
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date

/**
 * state is the tab code 0, 1 or 2 and is the same for every row.
 */
class RepeatPrescriptionAdapter(
    private val context: Context,
    private val list: List<RepeatPrescriptionList>?,
    private val state: Int
) :
    RecyclerView.Adapter<RepeatPrescriptionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_recycler_repeat_prescription, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so list is non-null whenever this runs.
        val item = list?.get(position)
        // The avatar is reset to the default image on every bind, so a recycled row never keeps an
        // earlier picture.
        holder.itemView.findViewById<CircleImageView>(R.id.img_user_avatar)
            .setImageResource(R.mipmap.ic_patient_default)
        holder.itemView.findViewById<BoldTextView>(R.id.tv_user_name).text = item?.userName ?: ""
        // A userSex of "1" shows 男 and any other value, including null, shows 女; billId is passed
        // through CommonUtil.getEncryPhone before it is shown.
        holder.itemView.findViewById<TextView>(R.id.tv_user_other).text =
            "${if (item?.userSex == "1") "男" else "女"} ${item?.userAge ?: ""} ${CommonUtil.getEncryPhone(
                item?.billId ?: ""
            )}"
        holder.itemView.findViewById<TextView>(R.id.tv_illness_no).text = item?.repeatApplyNo ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_illness_name_time).text =
            SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(item?.createDate ?: 0)).toString()
        // States 0 and 2 share the same label, and any other state shows an empty label.
        holder.itemView.findViewById<TextView>(R.id.tv_order_state).text = when (state) {
            0 -> "未续方"
            1 -> "已续方"
            2 -> "未续方"
            else -> ""
        }
        // The refund tag appears only on the state 1 or 2 tabs when payState is 5, e.g. state 0
        // with payState 5 stays hidden.
        holder.itemView.findViewById<TextView>(R.id.tv_order_refund).visibility =
            if ((state == 1 || state == 2) && item!=null && item.payState == 5) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.btn_detail).setOnClickListener {
            // A null item launches the detail screen with an empty id.
            RepeatPrescriptionDetailActivity.launch(context, item?.repeatApplyOrdId ?: "")
        }
        // payState 5 takes priority and sets color_999999 whatever ordState is; otherwise ordState
        // 0 and 1 each get their own colour and any other value falls back to color_999999.
        if (item != null && item.payState == 5) {
            holder.itemView.findViewById<TextView>(R.id.tv_order_state).setTextColor(
                ContextCompat.getColor(context, R.color.color_999999)
            )
        } else {
            when (item?.ordState) {
                0 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_order_state)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_FF6933
                            )
                        )
                }
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_order_state)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_29CC96
                            )
                        )
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_order_state)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_999999
                            )
                        )
                }
            }
        }
    }

    /**
     * The holder keeps only the item view, so child views are looked up with findViewById on each
     * bind.
     */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    }
}
