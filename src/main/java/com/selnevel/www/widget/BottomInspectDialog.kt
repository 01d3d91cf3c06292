/*
 * Builds a bottom sheet for choosing several parts from a list, then hands the choice back through
 * ClickListener. builder() must run first, since it creates the dialog that setCancelable,
 * setCanceledOnTouchOutside and show use. Each row tap toggles a part's select flag and its entry
 * in map, then rebuilds content from the whole map. Confirm passes content and the map's parts to
 * the listener and closes the sheet. Cancel calls onDismiss and closes the sheet.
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
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.adapter.ViewHolder
import com.selnevel.www.ui.prescription.bean.Part
import com.selnevel.www.utils.DataUtlis

class BottomInspectDialog(val context: Context, val data: List<Part>) {
    private lateinit var dialog: Dialog
    private lateinit var recyclerView: RecyclerView
    private lateinit var txt_cancel: TextView
    private lateinit var btn_confirm: TextView

    private lateinit var click: ClickListener

    /**
     * Only the row tap handler assigns this, so it stays null until a row is tapped. If confirm is
     * pressed while it is null, a toast is shown and the sheet stays open, even when some parts
     * arrived already selected.
     */
    var content: String? = null

    /**
     * Holds the selected parts keyed by id, in the order they were added. builder() creates it
     * only when it is null, so a map set beforehand is kept and added to. Parts that share an id
     * take a single entry.
     */
    var map: LinkedHashMap<String, Part>? = null

    fun builder(): BottomInspectDialog {
        if (map == null)
            map = LinkedHashMap()
        // Adds the parts that arrive selected to the map. For example, data A (selected), B, C
        // gives the map {A}.
        data.forEach { if (it.select && !map!!.containsKey(it.id)) map!![it.id] = it }

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_inspect, null)
        recyclerView = view.findViewById(R.id.recyclerView)
        txt_cancel = view.findViewById(R.id.txt_cancel)
        btn_confirm = view.findViewById(R.id.btn_confirm)
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (content == null){
                    CustomToast(MyApplication.application,"请点击选择！").show()
                    return
                }
                // The list follows map insertion order: parts that arrived selected come first,
                // then taps in the order they were made.
                click?.onclick(content!!,map!!.map { it.value }.toList())
                dialog?.dismiss()
            }
        })
        // Cancel passes no result. It only reports the dismissal and closes the sheet.
        txt_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.onDismiss()
                dialog?.dismiss()
            }
        })
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context!!)
                    .inflate(R.layout.item_inspect_bottom_dialog, parent, false)
                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.tv_inspect_bottom).text =
                    data!!.get(position).name
                holder.itemView.findViewById<TextView>(R.id.tv_inspect_bottom).background =
                    ContextCompat.getDrawable(
                        context,
                        if (data!!.get(position).select) R.drawable.bg_inspect_bottom_choose else R.drawable.bg_inspect_bottom_choose_no
                    )
                holder.itemView.findViewById<TextView>(R.id.tv_inspect_bottom).setTextColor(

                    ContextCompat.getColor(
                        context,
                        if (data!!.get(position).select) R.color.color_00ACB3 else R.color.color_303030
                    )
                )
                // Parts that arrive with select set already enter the map in builder(); this adds
                // any selected part still missing when its row is bound.
                if (data!![position].select && !map!!.containsKey(data!![position].id)) {
                    map!![data!![position].id] = data!![position]
                }
                holder.itemView.findViewById<TextView>(R.id.tv_inspect_bottom)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Whether a tap selects or deselects depends on the row's presence in
                            // the map, not on its select flag, and the flag is then updated to
                            // match. Starting from {A}, tapping C and then B gives {A, C, B}.
                            // Tapping A again gives {C, B} and sets A.select to false.
                            if (map!!.containsKey(data!![position].id)) {
                                data!![position].select = false
                                map!!.remove(data!![position].id)

                            } else {
                                data!![position].select = true
                                map!![data!![position].id] = data!![position]

                            }
                            // content is rebuilt from the whole map after each tap, so it reflects
                            // removals as well as additions.
                            content =
                                DataUtlis.getInspectDialogList(
                                    map!!
                                )
                            // Rebinds only this row, which updates its background and text colour
                            // to the new select state.
                            notifyItemChanged(position)
                        }
                    })
            }
        }

        // The sheet is anchored to the bottom of the screen and fills the full width.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        val dialogWindow = dialog.window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.y = 0 // 新位置Y坐标
        dialogWindow.attributes = lp
        return this
    }


    fun setCancelable(cancel: Boolean): BottomInspectDialog {
        dialog!!.setCancelable(cancel)
        return this
    }

    fun setOnClick(click: ClickListener): BottomInspectDialog {
        this.click = click
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): BottomInspectDialog {
        dialog!!.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() {
        dialog?.show()
    }

    /**
     * onclick receives the content string and the selected parts in map order. onDismiss is called
     * only from the cancel button.
     */
    interface ClickListener {
        fun onclick(str: String, list: List<Part>)
        fun onDismiss()
    }


}
