/*
 * Shows the image paths picked for a notice as thumbnails followed by one add button. Each
 * thumbnail loads through Glide and has a delete button that removes its path from the shared list
 * and redraws the grid. The add button asks the caller, through clickAddItem, for more images
 * while fewer than five are listed.
 */
package com.selnevel.www.ui.notice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selnevel.www.R
import com.selnevel.www.widget.CustomToast

import java.util.ArrayList

class PublishNoticeImgAdapter(
    private val context: Context?, var list: ArrayList<String>?,
    private val clickAddItem: () -> Unit
) : RecyclerView.Adapter<PublishNoticeImgAdapter.ViewHolder>() {

    object ItemType {
        val FOOT = 0
        val CONTENT = 1
    }

    // The last position is always the "add image" footer
    override fun getItemViewType(position: Int): Int {
        // With three images the count is four, so positions 0 to 2 are content and position 3 is
        // the footer; an empty or null list shows only the footer.
        return if (position == (1 + (list?.size ?: 0)) - 1) {
            ItemType.FOOT
        } else {
            ItemType.CONTENT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ItemType.FOOT) {
            ViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_add_img_notice_recycler, parent, false
            ))
        } else {
            ViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_noticle_img_recycler, parent, false
            ))
        }

    }

    override fun getItemCount(): Int = 1 + (list?.size ?: 0)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == ItemType.FOOT) {
            holder.itemView.findViewById<ImageView>(R.id.btn_add).setOnClickListener {
                // Selection is capped at five images, so the footer stays visible but only shows a
                // toast.
                if (list!!.size >= 5) {
                    CustomToast(context, "最多选择五张图片").show()
                    return@setOnClickListener
                }
                // This adapter never appends to list; new paths reach the grid only through the
                // caller.
                this.clickAddItem.invoke()
            }
        } else if (type == ItemType.CONTENT) {
            Glide.with(context!!).load(list?.get(position)).into(holder.itemView.findViewById<ImageView>(R.id.img_notice_publish))
            holder.itemView.findViewById<ImageView>(R.id.btn_delete).setOnClickListener {
                // Removal is by value, so the first equal path is dropped, and
                // notifyDataSetChanged also rebinds the footer.
                list?.remove(list?.get(position))
                notifyDataSetChanged()
            }
        }
    }




    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    }
}
