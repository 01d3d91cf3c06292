/*
 * Builds a bottom sheet that lists BrandBean names and hands the tapped brand to a ClickListener.
 * builder() inflates the view, attaches an adapter over the constructor list, wires the cancel
 * button, and creates the Dialog at the bottom of the screen at full width. setCancelable,
 * setCanceledOnTouchOutside and show all dereference that Dialog, so builder() has to run before
 * any of them.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.base.adapter.ViewHolder
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.utils.NLog

/**
 * 品牌选择
 */
class BrandsDialog(context: Context, data: List<BrandBean>) {

    private val context: Context = context
    /**
     * Null until builder() runs; every method that uses it asserts it is non-null.
     */
    private var dialog: Dialog? = null
    private val data: List<BrandBean> = data
    private var click: ClickListener? = null
    private var recyclerView: RecyclerView? = null
    private var txt_cancel: TextView? = null

    fun builder(): BrandsDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_text, null)
        recyclerView = view.findViewById<View>(R.id.recycler_text) as RecyclerView
        txt_cancel = view.findViewById<View>(R.id.btn_cancel) as TextView
        // The listener is attached before the Dialog exists. It only reads dialog when pressed,
        // and by then builder() has assigned it.
        txt_cancel!!.setOnClickListener {
            dialog!!.dismiss()
        }
        // Logs how many brands the list will show.
        NLog.i("number:      ${data.size}")
        recyclerView!!.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            private var pSelect: Int? = -1
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val itemView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_text_bottom_dialog, parent, false)
                return ViewHolder(itemView)
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val bean = data[position]
                var tv: TextView = holder.itemView.findViewById(R.id.tv_name)
                tv.text = bean.brandName
                holder.itemView.setOnClickListener {
                    // The listener is asserted non-null, so setOnClick must be called before a row
                    // is tapped. The brand is passed on before the dialog closes.
                    click!!.onclick(bean)
                    dialog!!.dismiss()
                }
            }

        }
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog!!.setContentView(view)
        val dialogWindow = dialog!!.window
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.y = 0
        dialogWindow.attributes = lp
        return this
    }

    /**
     * Controls whether the back key can cancel the dialog; builder() must have run first.
     */
    fun setCancelable(cancel: Boolean): BrandsDialog {
        dialog!!.setCancelable(cancel)
        return this
    }

    interface ClickListener {
        fun onclick(v: BrandBean)
    }

    fun setOnClick(click: ClickListener): BrandsDialog {
        this.click = click
        return this
    }

    /**
     * Controls whether a touch outside the window dismisses the dialog; it follows the same
     * ordering rule as setCancelable.
     */
    fun setCanceledOnTouchOutside(cancel: Boolean): BrandsDialog {
        dialog!!.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() {
        dialog!!.show()
    }

}
