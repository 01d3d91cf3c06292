/*
 * Shows image strings in a RecyclerView followed by one footer cell, so the count is the list size
 * plus one and never below one. getItemViewType tells the footer from image cells by position, and
 * both creation and binding branch on that type. The list is public and read on every bind, so
 * callers that change it must notify the adapter.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.mine.PictrueDetailActivity

class EnclosureImgAdapter(private val context: Context?, var list: ArrayList<String>?) :
    RecyclerView.Adapter<EnclosureImgAdapter.ViewHolder>() {

    // The last position is always the "add image" footer
    override fun getItemViewType(position: Int): Int {
        // The footer index equals the image count: with 3 images num is 4, positions 0 to 2 are
        // content and position 3 is the footer, while a null list puts the footer at position 0.
        val num = (list?.size?.plus(1) ?: 1)
        return if (position == num - 1) {
            ItemType.FOOT
        } else {
            ItemType.CONTENT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ItemType.FOOT) {
            ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_add_img_recycler, parent, false)
            )
        } else {
            ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_noticle_img_recycler, parent, false)
            )
        }
    }

    override fun getItemCount(): Int = list?.size?.plus(1) ?: 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == ItemType.FOOT) {
            val list = list
            holder.itemView.findViewById<ImageView>(R.id.btn_add).apply {
                // The add button shows only while there are no images; a single image is enough to
                // hide it.
                if (list.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        } else if (itemViewType == ItemType.CONTENT) {
            holder.itemView.findViewById<ImageView>(R.id.img_notice_publish).loadImage(list?.get(position))
			holder.itemView.findViewById<ImageView>(R.id.btn_delete).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.btn_delete).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        list?.apply {
                            // Removes the string at this position by value, so with duplicate
                            // strings the first equal entry is dropped, and then the whole list is
                            // rebound.
                            list?.apply { this.get(position)?.apply { remove(this) } }
                        }
                        notifyDataSetChanged()
                    }
                }
            )

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Passes the full list and the tapped index to the detail screen, and needs a
                    // non-null context.
                    PictrueDetailActivity.launch(context!!, list ?: arrayListOf(), position)
                }
            })
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    object ItemType {
        val FOOT: Int = 0
        var CONTENT: Int = 1
    }
}
