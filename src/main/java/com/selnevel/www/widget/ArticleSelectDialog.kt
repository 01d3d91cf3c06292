/*
 * Shows a bottom-anchored, full-width dialog that lists articles, with a footer row always added
 * after the list. Construction inflates the layout, positions the window, wires the close button
 * and then hands the list to initData, which builds the adapter. The adapter reports one more row
 * than there are articles and treats the last row as the footer. Tapping an article row passes its
 * bean to itemClick and dismisses the dialog. The footer and the empty-state button each launch
 * ArticleActivity and then dismiss.
 */
package com.selnevel.www.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.home.activity.ArticleActivity
import com.selnevel.www.ui.home.bean.ArticleListBean
import com.selnevel.www.ui.web.WebViewArticleActivity

class ArticleSelectDialog(context: Activity, list: List<ArticleListBean>?, itemClick: (ArticleListBean) -> Unit) :
    Dialog(context, R.style.ActionSheetDialogStyle) {

    /**
     * Inflated with a null parent, so the layout_* attributes on the layout's root are not
     * applied, and the window settings in init decide the size.
     */
    private val mContentView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_article_select, null)
    }

    init {
        setContentView(mContentView)

        // 获取当前Dialog所在的窗体
        val dialogWindow = window!!
        //底部显示
        dialogWindow.setGravity(Gravity.BOTTOM)
        //宽度填满
        val lp = dialogWindow.attributes
        // MATCH_PARENT makes the sheet span the full screen width, and the BOTTOM gravity above
        // pins it to the lower edge.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.y = 0//设置Dialog距离底部的距离
        //将属性设置给窗体
        dialogWindow.attributes = lp


        mContentView.findViewById<TextView>(R.id.btn_close)
            .setOnClickListener { dismiss() }


        initData(context, list, itemClick)
    }

    private fun initData(context: Activity, list: List<ArticleListBean>?, itemClick: (ArticleListBean) -> Unit) {
        // The empty view appears for a null or empty list, but the recycler still shows its single
        // footer row under it.
        mContentView.findViewById<ConstraintLayout>(R.id.layout_empty).visibility =
            if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
        mContentView.findViewById<TextView>(R.id.btn_add).setOnClickListener {
            ArticleActivity.launch(context)
            dismiss()
        }

        val recyclerView = mContentView.findViewById<MaxHeightRecyclerView>(R.id.recycler_article)
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun getItemViewType(position: Int): Int {
                // The footer is the last index, which equals the list size: with 3 articles
                // positions 0 to 2 are CONTENT and 3 is FOOT, and with a null list position 0 is
                // FOOT.
                return if (position == (list?.size?.plus(1) ?: 1) - 1) ItemType.FOOT else ItemType.CONTENT
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view: View
                if (viewType == ItemType.FOOT) {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.item_article_select_recycler_foot, parent, false)
                } else {
                    view = LayoutInflater.from(context)
                        .inflate(R.layout.item_article_select_recycler, parent, false)
                }

                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                // Adds one row for the footer, so the count is at least 1 even when the list is
                // null.
                return list?.size?.plus(1) ?: 1
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val itemViewType = getItemViewType(position)
                if (itemViewType == ItemType.FOOT) {
                    holder.itemView.findViewById<TextView>(R.id.btn_article_add).setOnClickListener {
                        // The footer passes 1 to launch, while the empty-state button above calls
                        // launch without it.
                        ArticleActivity.launch(context, 1)
                        dismiss()
                    }
                } else if (itemViewType == ItemType.CONTENT) {
                    // CONTENT rows only exist for positions below the list size, so this index is
                    // always in range.
                    val bean = list?.get(position)
                    holder.itemView.findViewById<BoldTextView>(R.id.tv_article_select_title).text = bean?.title ?: ""
                    holder.itemView.findViewById<TextView>(R.id.tv_article_select_content).text = bean?.summary ?: ""
                    holder.itemView.findViewById<ImageButton>(R.id.btn_show_detail).setOnClickListener {
                        WebViewArticleActivity.launch(context, bean?.articleUrl ?: "")
                    }
                    holder.itemView.setOnClickListener {
                        // bean is non-null here because a null list yields only the footer row and
                        // never a CONTENT row.
                        itemClick.invoke(bean!!)
                        dismiss()
                    }
                }
            }

        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The values only need to differ and be matched consistently by getItemViewType and
     * onCreateViewHolder.
     */
    object ItemType {
        val CONTENT = 1
        val FOOT = 0
    }
}
