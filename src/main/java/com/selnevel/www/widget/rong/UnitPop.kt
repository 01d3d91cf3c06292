/*
 * Shows a small dropdown list of UnitBean entries, each rendered by its codeValue. Tapping a row
 * reports that entry through the OnclickView passed to the constructor, then dismisses the popup.
 * Construction inflates the layout, attaches an anonymous adapter over mList and sets wrap-content
 * window flags. showPop then places the popup centred under an anchor view.
 */
package com.selnevel.www.widget.rong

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
import com.selnevel.www.ui.chat.bean.UnitBean
import com.selnevel.www.widget.SimpleDividerItemDecoration

class UnitPop(private var context: Context, private var mList: List<UnitBean>?,itemClick: OnclickView) : PopupWindow(context) {

    private lateinit var mLayoutView: View
    private lateinit var recyclerView: RecyclerView

    init {
        initPopWindow(context,itemClick)
    }

    private fun initPopWindow(context: Context,itemClick: OnclickView) {
        mLayoutView = LayoutInflater.from(context).inflate(R.layout.pop_unit, null)
        recyclerView = mLayoutView.findViewById(R.id.recycler_relation)
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(context))
        recyclerView.adapter = (object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_string_layout, parent, false)
                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                // A null list shows no rows.
                return mList?.size ?: 0
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val text = holder.itemView.findViewById<TextView>(R.id.text)
                val bean = mList?.get(position)
                // A null bean or codeValue shows an empty row.
                text.text = bean?.codeValue ?: ""
                holder.itemView.setOnClickListener {
                    // Uses the position captured at bind time. The listener is replaced on every
                    // rebind, so it follows the row's current position.
                    val bean = mList!![position]
                    itemClick.itemClick(bean)
                    dismiss()
                }
            }

        })
        setWindow()
    }

    private fun setWindow() {
        contentView = mLayoutView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(0))
        isTouchable = true
        isFocusable = true
        isOutsideTouchable = true
    }

    fun showPop(view: View) {
        // measure(0, 0) passes unspecified specs, which gives the content's natural size. That
        // size is needed before showing to compute the centring offset.
        mLayoutView.measure(0, 0)
        val width = mLayoutView.measuredWidth
        val height = mLayoutView.measuredHeight
        val location = IntArray(2)
        // For example, an anchor at x=100 with width 200 and a popup 120 wide gives x = 100 + 100
        // - 60 = 140, with y at the anchor's bottom edge.
        view.getLocationOnScreen(location)
        // Centered horizontally below the anchor view
        showAtLocation(view, Gravity.NO_GRAVITY,
                location[0]+view.width/2-width/2,
                location[1]+view.height)
    }


    /**
     * Plain holder; each row looks up its TextView at bind time.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnclickView {
        fun itemClick(bean: UnitBean)
    }
}
