/*
 * Shows a bottom sheet listing unit options, where a single tap picks one option and closes the
 * sheet. builder() must run before setCancelable, setCanceledOnTouchOutside and show, because
 * those dereference the dialog that builder() creates. The adapter keeps the tapped index in
 * pSelect and shows that row in larger black text. A tap calls the listener with the tapped bean
 * right away, then dismisses the sheet.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.base.adapter.ViewHolder
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.NLog

class BottomTextDialog(val context: Context, val data: List<ProdUnitBean>) {
    var dialog: Dialog? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var txt_cancel: TextView

    /**
     * This must be set before any row is tapped, because the row handler throws
     * NullPointerException when it is null.
     */
    var click: ClickListener? = null
    /**
     * This is assigned only while the highlighted row is being bound, so it stays null until a tap
     * has caused a rebind.
     */
    var content: ProdUnitBean? = null

    fun builder(): BottomTextDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_text, null)
        recyclerView = view.findViewById(R.id.recyclerView)
        txt_cancel = view.findViewById(R.id.txt_cancel)
        txt_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel only closes the sheet and does not call the listener.
                dialog!!.dismiss()
            }
        })
        NLog.i("number:      " + data.size)
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            // Index of the highlighted row. The starting value of -1 matches no position, so no
            // row is highlighted when the sheet first appears.
            var pSelect: Int? = -1

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context!!)
                    .inflate(R.layout.item_text_bottom_dialog, parent, false)
                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val bean = data.get(position)
                holder.itemView.findViewById<TextView>(R.id.tv_name).text =
                    bean.codeValue

                // The highlighted row gets black 20sp text. Every other row gets grey 15sp text,
                // which also resets recycled views.
                if (pSelect == null || pSelect != position) {
                    holder.itemView.findViewById<TextView>(R.id.tv_name)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_666666))
                    holder.itemView.findViewById<TextView>(R.id.tv_name).textSize = 15f
                } else {
                    content = bean
                    holder.itemView.findViewById<TextView>(R.id.tv_name)
                        .setTextColor(ContextCompat.getColor(context, R.color.black))
                    holder.itemView.findViewById<TextView>(R.id.tv_name).textSize = 20f
                }

                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Records the tap, then rebinds every row so the old highlight is cleared.
                        // The new row sets content when it is bound.
                        pSelect = position
                        notifyDataSetChanged()
                        click?.let { it.onclick(bean) } ?: throw NullPointerException()
                        dialog!!.dismiss()
                    }
                })
            }
        }

        // The sheet is anchored to the bottom of the screen and fills the full width.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog?.setContentView(view)
        val dialogWindow = dialog!!.window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.y = 0 // 新位置Y坐标
        dialogWindow.attributes = lp
        return this
    }


    fun setCancelable(cancel: Boolean): BottomTextDialog {
        dialog!!.setCancelable(cancel)
        return this
    }

    fun setOnClick(click: ClickListener): BottomTextDialog {
        this.click = click
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): BottomTextDialog {
        dialog!!.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() {
        dialog!!.show()
    }

    interface ClickListener {
        fun onclick(str: ProdUnitBean)
    }


}
