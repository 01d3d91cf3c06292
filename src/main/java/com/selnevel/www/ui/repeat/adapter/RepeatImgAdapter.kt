/*
 * Shows one image per string in list through the loadImage extension. Tapping any item opens
 * PictrueDetailActivity with the whole list and the index that was tapped.
 */
package com.selnevel.www.ui.repeat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.mine.PictrueDetailActivity

/**
 * list is a public var, and assigning a new list does not notify the adapter by itself.
 */
class RepeatImgAdapter(private val context: Context, var list: ArrayList<String>?) :
    RecyclerView.Adapter<RepeatImgAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView =
            LayoutInflater.from(context).inflate(R.layout.item_repeat_img_recycler, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var imgItem = holder.itemView.findViewById<ImageView>(R.id.img_repeat)
        imgItem.loadImage(list?.get(position))
        // The listener is set again on every bind, so a recycled holder opens the position it is
        // currently bound to.
        holder.itemView.setOnClickListener {
            PictrueDetailActivity.launch(context, list!!, position)
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
