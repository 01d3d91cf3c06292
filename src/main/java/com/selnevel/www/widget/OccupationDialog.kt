/*
 * Shows a bottom sheet that lists occupation entries as a single-choice list and reports the
 * chosen ProdUnitBean to a ClickListener on confirm. builder() inflates the layout, wires the
 * buttons and the list adapter and creates the dialog. It has to run before setCancelable,
 * setCanceledOnTouchOutside or show, which dereference the dialog. The selection lives in the
 * adapter's pSelect index and is copied into content while rows are bound.
 */
package com.selnevel.www.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.base.adapter.ViewHolder
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.DataUtlis

class OccupationDialog (internal val context:Context) {
    private lateinit var btn_confirm: TextView
    private lateinit  var recyclerView: RecyclerView
    private lateinit  var txt_cancel: TextView
    private var dialog:Dialog? = null
    /**
     * Holds the last selected row that was bound and is read by the confirm button; it is never
     * reset, so it keeps its value after a cancel.
     */
    internal var content: ProdUnitBean? = null
    internal val data by lazy {
        DataUtlis.occupationData()
    }
    private var click: ClickListener? = null
    @SuppressLint("SetTextI18n")
    fun builder(): OccupationDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_doctor_occupation, null)
        recyclerView = view.findViewById(R.id.recyclerView)
        txt_cancel = view.findViewById(R.id.txt_cancel)
        btn_confirm = view.findViewById(R.id.btn_confirm)
        btn_confirm.setOnClickListener {
            // Needs setOnClick first and a selected row. content stays null until a selected row
            // is bound, so confirming before any tap does nothing.
            val selected = content ?: return@setOnClickListener
            click!!.onclick(selected)
            dialog!!.dismiss()
        }
        // Cancel closes the dialog without calling the listener.
        txt_cancel.setOnClickListener {
            dialog!!.dismiss()
        }
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            // -1 matches no position, so every row starts unselected.
            var pSelect: Int? = -1
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_occupation_dialog, parent, false)
                return ViewHolder(view)
            }
            override fun getItemCount(): Int {
                return data.size
            }
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.tv_name).text = data[position].codeValue
                // Example: after a tap on row 2, pSelect is 2; on rebind row 2 gets black 20sp
                // text and sets content to data[2], while every other row gets grey 15sp text.
                if (pSelect == null || pSelect != position) {
                    holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(context, R.color.color_666666))
                    holder.itemView.findViewById<TextView>(R.id.tv_name).textSize = 15F
                } else {
                    content =  data[position]
                    holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(context, R.color.black))
                    holder.itemView.findViewById<TextView>(R.id.tv_name).textSize = 20F
                }
                // A tap only records the index and rebinds the whole list, which restyles the old
                // and new rows and updates content.
                holder.itemView.setOnClickListener {
                    pSelect = position
                    notifyDataSetChanged()
                }
            }
        }
        // The window is anchored to the bottom edge, spans the full width and sits with no
        // vertical offset.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog!!.setContentView(view)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        val dialogWindow = dialog!!.window
        val layoutParams = dialogWindow!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.y = 0
        dialogWindow.attributes = layoutParams
        return this
    }

    fun setCancelable(cancel:Boolean):OccupationDialog{
        dialog!!.setCancelable(cancel)
        return this
    }

    fun setOnClick(click: ClickListener):OccupationDialog{
        this.click = click
        return this
    }

    fun setCanceledOnTouchOutside(cancel:Boolean):OccupationDialog{
        dialog!!.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() {
        dialog!!.show()
    }


    interface ClickListener{
        fun onclick(bean: ProdUnitBean)
    }

}
