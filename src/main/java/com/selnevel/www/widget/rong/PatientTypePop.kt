/*
 * Shows a list of strings in a popup placed above an anchor view and hands the tapped string back
 * through OnclickView. The constructor inflates the layout, attaches an adapter over the list and
 * sets the window options, so showPop can follow construction directly. A tap reports the row's
 * text, then dismisses the popup.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.widget.SimpleDividerItemDecoration

class PatientTypePop(private val context: Context?, list: MutableList<String>?, itemClick: OnclickView) : PopupWindow(context) {

    private var mList = list
    private lateinit var mLayoutView: View
    private lateinit var recyclerView: RecyclerView

    init {
        initPopWindow(context, itemClick)
    }

    private fun initPopWindow(context: Context?, itemClick: OnclickView) {
        mLayoutView = LayoutInflater.from(context).inflate(R.layout.pop_patient_type, null)
        recyclerView = mLayoutView.findViewById(R.id.recycler_relation)
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(context))
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_string_layout, parent, false)
                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                // A null list gives zero rows, so the popup opens empty instead of failing.
                return mList?.size ?: 0
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.text).text = mList?.get(position) ?: ""
                holder.itemView.setOnClickListener {
                    // Uses the position captured when this row was bound; the callback runs before
                    // the popup closes.
                    itemClick.itemClick(mList?.get(position) ?: "")
                    dismiss()
                }
            }


        }

        setWindow()
    }

    private fun setWindow() {
        contentView = mLayoutView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Setting a background with outside touch enabled lets a tap outside close the popup;
        // transparent leaves the layout's own look.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isTouchable = true
        isFocusable = true
        isOutsideTouchable = true
    }

    fun showPop(view: View) {
        // Zero specs mean UNSPECIFIED, giving the content's natural size before it is shown.
        // Example: anchor at x=100, width 200, popup width 120 gives x = 100 + 100 - 60 = 140, and
        // y is the anchor's top minus the popup height.
        mLayoutView.measure(0, 0)
        val measuredWidth = mLayoutView.measuredWidth
        val measuredHeight = mLayoutView.measuredHeight

        val location = IntArray(2)
        view.getLocationOnScreen(location)

        // Centre the popup horizontally over the anchor and place it just above it
        showAtLocation(
            view,
            Gravity.NO_GRAVITY,
            location[0] + view.width / 2 - measuredWidth / 2,
            location[1] - measuredHeight
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    interface OnclickView {
        fun itemClick(item: String)
    }
}
