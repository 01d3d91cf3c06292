/*
 * Shows a bottom sheet that lists data in a RecyclerView, with a title and a cancel button.
 * builder() inflates the layout, installs an adapter and creates the dialog, so it must run before
 * setCancelable() or show(). The adapter shows UseWayBean items by name and ProdUnitBean or
 * UnitBean items by codeValue, highlighting those whose isSelect is true. Tapping a cell
 * highlights it and passes the item and the dialog to the ClickListener, which decides whether to
 * dismiss. setOnClick() must be called before any tap, because click is lateinit.
 */
package com.selnevel.www.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.base.adapter.ViewHolder
import com.selnevel.www.ui.chat.bean.UnitBean
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.ui.prescription.bean.UseWayBean

/**
 * The adapter reads data and title through this instance on each bind, so a null title shows as an
 * empty header.
 */
class BottomGridDialog(private val context: Context, private val data: List<Any>, private var title: String? = null) {

    private lateinit var recyclerView: MaxHeightRecyclerView
    private lateinit var txtCancel: TextView
    private lateinit var txtTitle: TextView
    private lateinit var dialog: Dialog
    /**
     * lateinit, so a tap before setOnClick() throws UninitializedPropertyAccessException.
     */
    private lateinit var click: ClickListener


    fun builder(): BottomGridDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_grid, null)
        recyclerView = view.findViewById(R.id.rv_bottom)
        txtCancel = view.findViewById(R.id.txt_cancel_bottom)
        txtTitle = view.findViewById(R.id.tv_dialog_title)
        txtCancel.setOnClickListener {
            dialog.dismiss()
        }

        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_grid_bottom_dialog, parent, false)
                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                return data.size
            }

            @SuppressLint("ResourceAsColor")
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = data[position]
                // Sets the header on every bind, always to the same value, because the title view
                // lives outside the list.
                txtTitle.text = title ?: ""
                // The three branches differ only in where the text comes from. A selected item
                // gets bg_inspect_bottom_choose and color_00ACB3, and any other item gets the _no
                // drawable and color_303030. Both are set on every bind, so a recycled cell does
                // not keep an earlier highlight. An item of any other type leaves the recycled
                // cell exactly as it was.
                if (info is UseWayBean) {
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).text = info.name
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).background = if (info.isSelect) {
                        ContextCompat.getDrawable(context, R.drawable.bg_inspect_bottom_choose)
                    } else {
                        ContextCompat.getDrawable(context, R.drawable.bg_inspect_bottom_choose_no)
                    }
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).setTextColor(if (info.isSelect) {
                        ContextCompat.getColor(context, R.color.color_00ACB3)
                    } else {
                        ContextCompat.getColor(context, R.color.color_303030)
                    })
                } else if (info is ProdUnitBean) {
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).text = info.codeValue
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).background = if (info.isSelect) {
                        ContextCompat.getDrawable(context, R.drawable.bg_inspect_bottom_choose)
                    } else {
                        ContextCompat.getDrawable(context, R.drawable.bg_inspect_bottom_choose_no)
                    }
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).setTextColor(if (info.isSelect) {
                        ContextCompat.getColor(context, R.color.color_00ACB3)
                    } else {
                        ContextCompat.getColor(context, R.color.color_303030)
                    })
                } else if (info is UnitBean) {
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).text = info.codeValue
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).background = if (info.isSelect) {
                        ContextCompat.getDrawable(context, R.drawable.bg_inspect_bottom_choose)
                    } else {
                        ContextCompat.getDrawable(context, R.drawable.bg_inspect_bottom_choose_no)
                    }
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).setTextColor(if (info.isSelect) {
                        ContextCompat.getColor(context, R.color.color_00ACB3)
                    } else {
                        ContextCompat.getColor(context, R.color.color_303030)
                    })
                }



                // Highlights only the tapped cell. It does not change isSelect or reset other
                // cells, so a later rebind shows each item's isSelect again. The sheet stays open
                // unless the listener dismisses the dialog it receives.
                holder.itemView.setOnClickListener {
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).background = ContextCompat.getDrawable(context, R.drawable.bg_inspect_bottom_choose)
                    holder.itemView.findViewById<TextView>(R.id.tv_gird_bottom).setTextColor(ContextCompat.getColor(context, R.color.color_00ACB3))
                    click.onclick(info, dialog)
                }

            }
        }




        // Created after the adapter, which reads dialog only when a cell is tapped, so it is set
        // by then.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        dialog.window?.setGravity(Gravity.BOTTOM)
        // Throws NullPointerException if the dialog has no window.
        val lp: WindowManager.LayoutParams = dialog.window?.attributes!!
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.y = 0
        dialog.window?.attributes = lp





        return this
    }

    /**
     * Valid only after builder(), since dialog is lateinit.
     */
    fun setCancelable(cancel: Boolean): BottomGridDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setOnClick(click: ClickListener): BottomGridDialog {
        this.click = click
        return this
    }

    fun show() {
        dialog.show()
    }

    interface ClickListener {
        fun onclick(info: Any?, dialog: Dialog)
    }
}
