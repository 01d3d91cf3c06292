/*
 * Binds a nullable list of articles to RecyclerView rows, each with a rounded cover image, title,
 * summary and source line, and hands the tapped article to the clickItem callback.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.loadRoundImage
import com.selnevel.www.ui.home.bean.ArticleListBean
import kotlinx.android.synthetic.main.item_lrecycler_article.view.*

class ArticleAdapter(private val context: Context?,private val list : List<ArticleListBean>?,private var clickItem:(ArticleListBean)->Unit) : RecyclerView.Adapter<ArticleAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.item_lrecycler_article,
            parent, false
        )
    )

    // A null list counts as empty, so no rows are created.
    override fun getItemCount(): Int = list?.size?:0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list?.get(position)
        holder.itemView.img_article.loadRoundImage(item?.abstractImgUrl?:"",16)
        holder.itemView.tv_article_title.text = item?.title?:""
        holder.itemView.tv_article_content.text = item?.summary?:""
        holder.itemView.tv_article_from.text = "文章来源: ${item?.source?:""}"
        // Hides the divider only under the last row: with 5 items, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE. Both branches set the value because holders are recycled
        // between positions.
        holder.itemView.view_line.visibility = if(position == (list?.size?:0) -1) View.GONE else View.VISIBLE
        // apply runs clickItem with the article as its argument; nothing is called when the item
        // is null.
        holder.itemView.setOnClickListener { item?.apply(clickItem) }
    }


    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)

}
