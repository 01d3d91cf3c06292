/*
 * Shows a list of inspection fee entries as rows, with each row's fee name and its body parts. The
 * parts are keyed by id into a map, which DataUtlis turns into display text, and "-" is shown when
 * there are no parts.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.Part
import com.selnevel.www.utils.DataUtlis
import kotlinx.android.synthetic.main.item_doctor_advic_checkout.view.*

class AdviseInspectAdapter(
    private val context: Context,
    private val list: List<OrdMobileWmFeeDetailDto>?,
) :
    RecyclerView.Adapter<AdviseInspectAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_doctor_advic_checkout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list!![position]
        holder.itemView.tv_checkout_name.text = list[position].feeName.toString()
        try {
            // associateBy keeps insertion order, and for a duplicate id it keeps the last part.
            val hashMap = (list[position].ordInspectAdviceParts ?: arrayListOf<Part>()).associateBy { it.id }
            // The cast to LinkedHashMap depends on what associateBy returns. If the cast or the
            // formatting throws, the catch below prints the stack trace and this text is not
            // updated.
            holder.itemView.tv_body_position.text =
                "部位：${if (list[position].ordInspectAdviceParts.isNullOrEmpty()) "-" else DataUtlis.getInspectDialogList(hashMap as LinkedHashMap<String, Part>)}"
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
