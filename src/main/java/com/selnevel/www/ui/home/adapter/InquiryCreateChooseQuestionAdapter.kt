/*
 * Shows the editable options of a choice question, with one footer row after them that adds a new
 * empty option. There is always one more row than there are options, so the footer sits at index
 * list.size, and a null list shows only the footer. Each option row is tied to its Option object.
 * Typing writes the label back into it, the delete button removes it, and every bind sets its
 * value to the row position. Add and delete both change the shared list and then call
 * notifyDataSetChanged, which renumbers the values and moves focus.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.MobileVisitDto
import com.selnevel.www.utils.CommonUtil

class InquiryCreateChooseQuestionAdapter(
    private val context: Context,
    val list: ArrayList<MobileVisitDto.Option>?,
    private val type: Int = 1
) : RecyclerView.Adapter<InquiryCreateChooseQuestionAdapter.ViewHolder>() {

    /**
     * Set to 1 by the footer click. From then on, every bind of the last option row asks for focus
     * on its text field.
     */
    private var isAdd: Int = 0

    object ItemType {
        val FOOT = 0
        var CONTENT = 1
    }

    override fun getItemViewType(position: Int): Int {
        // The footer index equals list.size. With 3 options it is 3, and with a null list it is 0,
        // which matches the single row that getItemCount reports.
        return if (position == (this.list?.let { it.size + 1 } ?: 1) - 1) ItemType.FOOT else ItemType.CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ItemType.FOOT) {
            // 脚部
            ViewHolder(
                LayoutInflater.from(this.context)
                    .inflate(R.layout.layout_inquiry_add_question2, parent, false)
            )
        } else {
            ViewHolder(
                LayoutInflater.from(this.context)
                    .inflate(R.layout.item_inquiry_add_select_question, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return this.list?.let { 1 + this.list.size }?: 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Keeps this holder out of the recycled pool, because each bind attaches new listeners
        // that hold the current option.
        holder.setIsRecyclable(false)
        when (getItemViewType(position)) {
            ItemType.FOOT -> {
                holder.itemView.findViewById<ConstraintLayout>(R.id.btn_add_question)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            isAdd = 1
                            list!!.add(MobileVisitDto.Option())
                            notifyDataSetChanged()
                        }
                    })
            }

            ItemType.CONTENT -> {
                val option = list?.get(position)
                // Values are renumbered on every bind. Options A, B and C get 0, 1 and 2, and
                // after B is deleted the redraw gives C the value 1.
                list?.get(position)?.value = position
                holder.itemView.findViewById<ImageView>(R.id.img_type)
                    .setImageResource(if (type == 1) R.mipmap.ic_inquiry_one_select else R.mipmap.ic_inquiry_more_select)
                // The text is set before the watcher below is attached, so loading the stored
                // label does not write it back into the option.
                holder.itemView.findViewById<EditText>(R.id.edt_inquiry_select_question)
                    .setText(option?.label ?: "")

                holder.itemView.findViewById<EditText>(R.id.edt_inquiry_select_question)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            // Writes the edited text, after CommonUtil.replaceSpace, straight into
                            // the Option held by this row.
                            option?.label = CommonUtil.replaceSpace(s.toString())
                        }
                    })

                holder.itemView.findViewById<ImageView>(R.id.btn_question_delete)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Removes the first element equal to this row's option, then redraws
                            // so the rows after it get new values.
                            list!!.remove(option)
                            notifyDataSetChanged()
                        }
                    })

                // After an add with 3 options the list holds 4, so row 3, the new empty option,
                // takes focus.
                if (position == (list?.size?: 1) - 1 && isAdd == 1){
                    holder.itemView.findViewById<EditText>(R.id.edt_inquiry_select_question).requestFocus()
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
