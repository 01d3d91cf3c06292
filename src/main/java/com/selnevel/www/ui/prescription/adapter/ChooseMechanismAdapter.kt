/*
 * Lists brands by name and, on tap, passes the tapped brand's brandId to itemClick as a string.
 * The list is fixed at construction. A null list shows no rows, and the adapter has no method to
 * replace or clear it.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.widget.BoldTextView

class ChooseMechanismAdapter(
    private val context: Context,
    private val list: List<BrandBean>?,
    private val itemClick: (String) -> Unit
) : RecyclerView.Adapter<ChooseMechanismAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_choose_mechanism_recycler, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = list?.get(position)
        // A missing item or brand name shows blank text.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_brand_name).text =
            data?.brandName ?: ""

        holder.itemView.setOnClickListener {
            // The id goes through toString, so itemClick receives text rather than the id's own
            // type.
            itemClick(data?.brandId.toString())
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
