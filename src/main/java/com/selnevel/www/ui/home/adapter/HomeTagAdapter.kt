/*
 * Binds HomeTagBean items into rows, each showing a title with an icon above it and a count badge.
 * Taps report only the row position back through the clickItem callback, so the caller decides
 * what a tap does.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.HomeTagBean
import com.selnevel.www.widget.badge.BadgeView

class HomeTagAdapter(
    private val context: Context?,
    var list: ArrayList<HomeTagBean>?,
    private var clickItem: (position: Int) -> Unit
) : RecyclerView.Adapter<HomeTagAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_home_tag_recycler, parent, false)
        )
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        holder.itemView.findViewById<TextView>(R.id.item_tag).apply {
            text = bean?.title
            setCompoundDrawables(
                null,
                drawableTop(bean?.resource),
                null,
                null
            )
        }
        holder.itemView.findViewById<BadgeView>(R.id.tv_home_tag_num).apply {
            visibility = if (bean?.num == 0) View.GONE else View.VISIBLE
            // Counts above 99 collapse to 99+, so 150 shows 99+ and 42 shows 42; bean and its num
            // must be non-null or this throws.
            text = if (bean?.num!! > 99) "99+" else bean.num.toString()
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickItem(position)
            }
        })
    }

    private fun drawableTop(resource: Int?): Drawable {
        var drawable = ContextCompat.getDrawable(context!!, resource!!)!!
        // setCompoundDrawables uses the drawable's bounds as they are, so they are set here from
        // its minimum size or the icon would draw with empty bounds.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
