/*
 * Shows a popup list of strings above a given view and reports which entry was tapped. The
 * constructor stores the list, inflates the layout and attaches an inline RecyclerView adapter
 * that reads mList directly; setWindow then configures the popup. Tapping a row passes its text to
 * the OnclickView callback and dismisses the popup. showPop measures the content to position it.
 */
package com.selnevel.www.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R

/**
 * 建议类型弹窗
 */

class AdviseTypePop @SuppressLint("InflateParams")
constructor(context: Context?, list: List<String>?, itemClick: OnclickView) : PopupWindow(context) {
    /**
     * 弹窗布局
     */
    private lateinit var mLayoutView: View

    private var mList: List<String>? = null
    private val context: Context?
    private lateinit var recyclerView: RecyclerView

    /**
     * 构造方法中对自定义布局进行加载
     *
     * @param context 上下文
     */
    init {
        this.context = context
        mList = list
        initPopWindow(context, itemClick)

    }

    private fun initPopWindow(context: Context?, itemClick: OnclickView) {
        mLayoutView = LayoutInflater.from(context).inflate(R.layout.pop_advise_type, null)
        recyclerView = mLayoutView.findViewById(R.id.recycler_relation)
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(context))
        recyclerView.adapter = object : RecyclerView.Adapter<AdviseTypePop.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

                return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_string_advise_layout, parent, false))
            }

            override fun getItemCount(): Int {
                // A null list yields zero rows instead of failing.
                return mList?.size ?: 0
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val view: TextView = holder.itemView.findViewById(R.id.text)
                view.text = mList?.get(position) ?: ""
                holder.itemView.setOnClickListener {
                    // Reads the entry at the position captured when the row was bound, then
                    // dismisses the popup after the callback returns.
                    val s = mList?.get(position) ?: ""
                    itemClick.itemClick(s)
                    dismiss()
                }
            }
        }
        setWindow()
    }

    private fun setWindow() {
        contentView = mLayoutView
        //设置弹窗的View
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置弹窗的宽
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置弹窗的高
        setBackgroundDrawable(ColorDrawable(0x00000000))
        //设置弹窗的背景
        isTouchable = true
        // 设置popupwindow可点击
        isFocusable = true
        // 设置popupwindow可获取焦点
        isOutsideTouchable = true
    }

    fun showPop(view: View) {
        // Measuring with unspecified specs gives the content's natural size before it has been
        // shown or laid out.
        mLayoutView.measure(0, 0)
        val width = mLayoutView.measuredWidth
        val height = mLayoutView.measuredHeight
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        // Centres the popup horizontally over the anchor and puts its bottom edge at the anchor's
        // top. For example, an anchor at x=100 with width 200 and a popup of width 120 gives x =
        // 100 + 100 − 60 = 140.
        showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 2 - width / 2, location[1] - height)
    }

    interface OnclickView {
        fun itemClick(s: String)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
