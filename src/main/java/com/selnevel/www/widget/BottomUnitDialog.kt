/*
 * Shows a bottom sheet that lists UnitBean entries by codeValue and reports the tapped one through
 * ClickListener. Callers chain the constructor, builder(), optionally setOnClick(), and then
 * show(). builder() inflates the layout, wires the adapter and the cancel button, and creates the
 * Dialog that every later call and every row tap depends on.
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
import com.selnevel.www.ui.chat.bean.UnitBean

class BottomUnitDialog(context: Context, list: List<UnitBean>) {

    private val context: Context
    private lateinit var dialog: Dialog
    private val list: List<UnitBean>
    /**
     * Optional; while it is null, tapping a row only dismisses the dialog.
     */
    private var click: ClickListener? = null

    init {
        this.context = context
        this.list = list
    }

    fun builder(): BottomUnitDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_unit, null)
        val txtCancel = view.findViewById<View>(io.rong.imkit.R.id.btn_cancel) as TextView
        val recycler = view.findViewById<View>(R.id.recycler_unit) as RecyclerView
        recycler.addItemDecoration(SimpleDividerItemDecoration(context))
        recycler.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_string_unit, parent, false)
                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                return list.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val tv = holder.itemView.findViewById<TextView>(R.id.tv_unit)
                tv.text = list[position].codeValue
                // This handler reads dialog, which is assigned near the end of builder(). That is
                // fine because a row can only be tapped after builder() has returned. The listener
                // runs before dismiss.
                holder.itemView.setOnClickListener {
                    click?.itemClick(list[position])
                    dialog.dismiss()
                }
            }
        }
        txtCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // Anchors the window to the bottom edge, stretches it to full width and gives it no
        // vertical offset, so the dialog sits as a sheet.
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.y = 0
        dialogWindow.attributes = lp
        return this
    }

    interface ClickListener {
        fun itemClick(unit: UnitBean)
    }

    fun setOnClick(click: ClickListener): BottomUnitDialog {
        this.click = click
        return this
    }

    /**
     * builder() must run first; otherwise the lateinit dialog is unset and this access throws.
     */
    fun show() {
        dialog.show()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
