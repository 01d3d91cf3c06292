/*
 * Shows a bottom-anchored list dialog of ParameterBean entries, labels each row with its
 * prodSourceHosName, and hands the tapped entry to a ClickListener. builder() must run first,
 * because it inflates the layout, wires the RecyclerView adapter and the cancel text, and creates
 * the Dialog held in the lateinit field. setCancelable, setCanceledOnTouchOutside and show all
 * touch that field, so they throw if called before builder(). Every setter returns the same
 * instance, so calls chain as ClinicDialog(ctx, list).builder().setOnClick { ... }.show(). Tapping
 * a row or the cancel text dismisses the dialog.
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
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.utils.NLog

class ClinicDialog(
    private val context: Context,
    private val data: List<ParameterBean>
) {
    private lateinit var txtCancel: TextView
    private lateinit var dialog: Dialog
    private lateinit var recyclerView: RecyclerView
    private var click: ClickListener? = null

    fun builder(): ClinicDialog {

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_text, null)
        recyclerView = view.findViewById(R.id.recycler_list)
        txtCancel = view.findViewById(R.id.btn_cancel)
        // The listener reads dialog only at tap time, so it can refer to the field before the
        // Dialog is assigned further down in builder().
        txtCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        NLog.i("number:      " + data.size)
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            var pSelect: Int? = -1
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_text_bottom_dialog, parent, false)
                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val bean = data.get(position)
                holder.itemView.findViewById<TextView>(R.id.tv_name).setText(bean.prodSourceHosName)
                // A fresh listener is attached on each bind and captures that position's bean.
                // click is read with a non-null assertion, so setOnClick must be called before a
                // row can be tapped.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        click!!.onclick(bean)
                        dialog.dismiss()
                    }
                })
            }
        }
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        val window = dialog.window
        // Window settings are applied after setContentView: the sheet sits at the bottom, spans
        // the full window width and has no vertical offset.
        window!!.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp!!.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.y = 0
        window.attributes = lp

        return this
    }

    fun setCancelable(cancel: Boolean): ClinicDialog {
        dialog.setCancelable(cancel)
        return this

    }

    fun setOnClick(click: ClickListener): ClinicDialog {
        this.click = click
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ClinicDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show(): Unit {
        dialog.show()
    }

    fun interface ClickListener {
        fun onclick(str: ParameterBean)
    }

}
