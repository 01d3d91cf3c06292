/*
 * Renders the questions of an inquiry being created as a RecyclerView list, with one row per
 * MobileVisitDto followed by a single footer row for adding a new question. getItemViewType maps
 * each item's type to a view type, onCreateViewHolder picks a layout for it, and onBindViewHolder
 * fills in the title and number and wires the up, down, edit and delete buttons. Those buttons
 * either open InquiryCreateChooseQuestionActivity or change the shared list in place through move
 * and delete, which then call notifyDataSetChanged so every row is rebound. The adapter does not
 * copy list, so the caller and the adapter both see these changes.
 */
package com.selnevel.www.ui.home.adapter

import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.MobileVisitDto
import com.selnevel.www.ui.home.inquiry.InquiryCreateChooseQuestionActivity
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.MessageDialog

/**
 * The context is nullable, but every click handler and dialog uses it with !!, so a null context
 * fails only when a row is bound or tapped. The list is a public var and is read again on every
 * call, so swapping it must be followed by a notify call.
 */
class InquiryCreateQuestionAdapter(
    private val context: Activity?,
    var list: ArrayList<MobileVisitDto>?
) :
    RecyclerView.Adapter<InquiryCreateQuestionAdapter.ViewHolder>() {

    /**
     * These values are compared directly with MobileVisitDto.type and also serve as RecyclerView
     * view types. FOOT is never matched against an item's type; it is returned only for the extra
     * position after the last item.
     */
    object ItemType {
        val FOOT = 0

        val CHOOSE_ONE = 1

        val CHOOSE_MORE = 2

        val EDIT_QUESTION = 3

        val OTHER = 4

        val ENCLOSURE = 5

        val DATE = 14

        val SCORE = 15
    }

    /**
     * Picks the row kind from the item's type field; any type not listed below, including OTHER's
     * own value 4, falls through to OTHER.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            // The footer check has to come first, because position equals list.size only for the
            // footer row, and calling list.get at that index would throw
            // IndexOutOfBoundsException. When list is null, position 0 matches here, so the only
            // row is the footer.
            position == (list?.size ?: 0) -> {
                ItemType.FOOT
            }
            list?.get(position)?.type == ItemType.CHOOSE_ONE -> {
                ItemType.CHOOSE_ONE
            }
            list?.get(position)?.type == ItemType.CHOOSE_MORE -> {
                ItemType.CHOOSE_MORE
            }
            list?.get(position)?.type == ItemType.EDIT_QUESTION -> {
                ItemType.EDIT_QUESTION
            }
            list?.get(position)?.type == ItemType.ENCLOSURE -> {
                ItemType.ENCLOSURE
            }
            list?.get(position)?.type == ItemType.DATE -> {
                ItemType.DATE
            }
            list?.get(position)?.type == ItemType.SCORE -> {
                ItemType.SCORE
            }
            else -> ItemType.OTHER

        }
    }

    private var mEdit = false
    fun setIsEdit(edit: Boolean) {
        this.mEdit = edit
    }

    /**
     * Single-choice, multiple-choice and score questions share one layout and differ only at bind
     * time; every other type except the footer gets a layout of its own.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when {
            viewType == ItemType.FOOT -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.layout_inquiry_add_question, parent, false)
                ViewHolder(view)
            }
            viewType == ItemType.CHOOSE_ONE || viewType == ItemType.CHOOSE_MORE || viewType == ItemType.SCORE -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.layout_inquiry_choose_question, parent, false)
                ViewHolder(view)
            }
            viewType == ItemType.EDIT_QUESTION -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.layout_inquiry_edit_question, parent, false)
                ViewHolder(view)
            }
            viewType == ItemType.ENCLOSURE -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.layout_inquiry_edit_enclosure, parent, false)
                ViewHolder(view)
            }
            viewType == ItemType.DATE -> {
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.layout_inquiry_date, parent, false)
                ViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.layout_inquiry_other_question, parent, false)
                ViewHolder(view)
            }
        }
    }

    /**
     * One more than the number of questions, to make room for the footer; a null list still yields
     * the footer alone.
     */
    override fun getItemCount(): Int {
        return if (list != null) {
            list!!.size + 1
        } else {
            1
        }
    }

    /**
     * Each branch looks up its views by id on every bind, because ViewHolder keeps no references.
     * The position captured by each click listener is the one at bind time, and move and delete
     * depend on the full rebind from notifyDataSetChanged to keep these positions current.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Keeps this holder out of RecyclerView's recycled pool, so a row bound for one item type
        // is not reused for another.
        holder .setIsRecyclable(false)
        val mItemType = getItemViewType(position)
        when {
            mItemType == ItemType.FOOT -> {
                holder.itemView.findViewById<ConstraintLayout>(R.id.btn_add_question)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Opens the question editor with an empty MobileVisitDto, type 1 and
                            // position -1, the index no real row can have.
                            InquiryCreateChooseQuestionActivity.launch(
                                context!!,
                                MobileVisitDto(),
                                1, -1
                            )
                        }
                    })
            }
            mItemType == ItemType.CHOOSE_ONE || mItemType == ItemType.CHOOSE_MORE || mItemType == ItemType.SCORE -> {
                // Falls back to type 1, the single-choice value, when the item or its type is
                // missing.
                val type = list?.get(position)?.type ?: 1
                val adapter = InquiryCreateDetailAdapter(
                    context!!, type,
                    ArrayList<String>(),
                    list?.get(position)?.options ?: ArrayList()
                )
                holder.itemView.findViewById<RecyclerView>(R.id.tv_inquiry_choose_recycle)
                    .adapter = adapter
                // Builds the title as HTML: a red asterisk when required == 1, then the question
                // text in dark grey. For example, required = 1 and question "Age" gives "<font
                // color='red'>*</font><font color='#333333'>Age</font>", and a non-required item
                // leaves the red span empty.
                val htmlString = StringBuilder()
                    .append("<font color='red'>")
                    .append(if (list?.get(position)?.required == 1) "*" else "")
                    .append("</font>")
                    .append("<font color='#333333'>")
                    .append(list?.get(position)?.question ?: "")
                    .append(if (getItemViewType(position) == ItemType.CHOOSE_MORE) "(可多选)" else "")
                    .append("</font>")
                    .toString()
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_choose_title)
                    .text = Html.fromHtml(htmlString)
                // Shows the 1-based position as the question number, so it changes after every
                // move or delete.
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_choose_title_number)
                    .text = (position + 1).toString()
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_choose_up)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The first row cannot move up; without this guard, position - 1 would
                            // be -1 and list.add would throw.
                            if (position == 0) {
                                return
                            }
                            move(list?.get(position)!!, position - 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_choose_down)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The last question cannot move down. The footer has its own view
                            // type, so the comparison uses list.size - 1 rather than itemCount -
                            // 1.
                            if (position == (list?.size ?: 0) - 1) {
                                return
                            }
                            move(list?.get(position)!!, position + 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_choose_edit)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            //问题有其他选项的时候不能修改类型
                            if (getCount(list?.get(position)?.options ?: ArrayList()) > 0 || getItemViewType(
                                    position
                                ) == ItemType.SCORE
                            ) {
                                initToastDialog()
                            } else {
                                var item = list?.get(position)
                                val type = list?.get(position)?.type ?: 1
                                InquiryCreateChooseQuestionActivity.launch(context, item, type,
                                    position)
                            }
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_choose_delete)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Deletion takes effect at once, with no confirmation.
                            delete(list?.get(position)!!)
                            return
                        }
                    })

            }
            mItemType == ItemType.EDIT_QUESTION -> {
                val htmlString = StringBuilder()
                    .append("<font color='red'>")
                    .append(if (list?.get(position)?.required == 1) "*" else "")
                    .append("</font>")
                    .append("<font color='#333333'>")
                    .append(list?.get(position)?.question ?: "")
                    .append("</font>")
                    .toString()
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_edt_title)
                    .text = Html.fromHtml(htmlString)
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_edt_title_number)
                    .text = (position + 1).toString()
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_edt_up)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (position == 0) {
                                return
                            }
                            move(list?.get(position)!!, position - 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_edt_down)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (position == (list?.size ?: 0) - 1) {
                                return
                            }
                            move(list?.get(position)!!, position + 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_edt_edit)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Text questions open the editor with ItemType.EDIT_QUESTION and the
                            // row index.
                            var item = list?.get(position)
                            InquiryCreateChooseQuestionActivity.launch(context!!, item,
                                ItemType.EDIT_QUESTION, position)
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_edt_delete)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            delete(list?.get(position)!!)
                            return
                        }
                    })
            }
            mItemType == ItemType.ENCLOSURE -> {
                val htmlString = StringBuilder()
                    .append("<font color='red'>")
                    .append(if (list?.get(position)?.required == 1) "*" else "")
                    .append("</font>")
                    .append("<font color='#333333'>")
                    .append(list?.get(position)?.question ?: "")
                    .append("</font>")
                    .toString()
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_enclosure_title)
                    .text = Html.fromHtml(htmlString)
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_enclosure_title_number)
                    .text = (position + 1).toString()
                // The attachment preview is always bound with an empty image list.
                val adapter = EnclosureImgAdapter(
                    context,
                    ArrayList<String>()
                )
                holder.itemView.findViewById<RecyclerView>(R.id.recycler_view_enclosure_img)
                    .adapter = adapter
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_enclosure_up)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (position == 0) {
                                return
                            }
                            move(list?.get(position)!!, position - 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_enclosure_down)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (position == (list?.size ?: 0) - 1) {
                                return
                            }
                            move(list?.get(position)!!, position + 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_enclosure_edit)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            var item = list?.get(position)
                            // Attachment questions open the editor with the EDIT_QUESTION type
                            // rather than their own ENCLOSURE type, so the editor receives 3 here,
                            // not 5.
                            InquiryCreateChooseQuestionActivity.launch(context!!, item,
                                ItemType.EDIT_QUESTION, position)
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_enclosure_delete)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            delete(list?.get(position)!!)
                            return
                        }
                    })
            }
            // Rows of this kind bind only up, down and delete; no edit handler is set for them.
            mItemType == ItemType.OTHER -> {
                val htmlString = StringBuilder()
                    .append("<font color='red'>")
                    .append(if (list?.get(position)?.required == 1) "*" else "")
                    .append("</font>")
                    .append("<font color='#333333'>")
                    .append(list?.get(position)?.question ?: "")
                    .append("</font>")
                    .toString()
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_other_title)
                    .text = Html.fromHtml(htmlString)
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_other_title_number)
                    .text = (position + 1).toString()
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_other_up)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (position == 0) {
                                return
                            }
                            move(list?.get(position)!!, position - 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_other_down)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (position == (list?.size ?: 0) - 1) {
                                return
                            }
                            move(list?.get(position)!!, position + 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_other_delete)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            delete(list?.get(position)!!)
                            return
                        }

                    })
            }
            mItemType == ItemType.DATE -> {
                val htmlString = StringBuilder()
                    .append("<font color='red'>")
                    .append(if (list?.get(position)?.required == 1) "*" else "")
                    .append("</font>")
                    .append("<font color='#333333'>")
                    .append(list?.get(position)?.question ?: "")
                    .append("</font>")
                    .toString()
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_date_title)
                    .text = Html.fromHtml(htmlString)
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_date_title_number)
                    .text = (position + 1).toString()
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_date_up)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (position == 0) {
                                return
                            }
                            move(list?.get(position)!!, position - 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_date_down)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (position == (list?.size ?: 0) - 1) {
                                return
                            }
                            move(list?.get(position)!!, position + 1)
                            return
                        }
                    })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_date_delete)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            delete(list?.get(position)!!)
                            return
                        }

                    })
                // Date questions can be moved and deleted, but their edit button always shows the
                // "not supported" dialog.
                holder.itemView.findViewById<FrameLayout>(R.id.btn_inquiry_date_edit)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            initToastDialog()
                        }
                    })
            }
        }
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to info, and the element is then
     * inserted at pos in the shortened list. For [A, B, C], moving B up (pos 0) gives [B, A, C],
     * and moving B down (pos 2) gives [A, C, B]. The up and down guards keep pos within 0..size-1
     * of the shortened list, so the insert cannot go out of range.
     */
    private fun move(info: MobileVisitDto, pos: Int) {
        list?.remove(info)
        list?.add(pos, info)
        // Rebinds every row so the numbers and the positions captured by the listeners match the
        // new order.
        notifyDataSetChanged()
    }

    /**
     * Removes the first element equal to info and rebinds all rows, so the remaining questions are
     * renumbered.
     */
    private fun delete(info: MobileVisitDto) {
        list?.remove(info)
        notifyDataSetChanged()
    }

    /**
     * A plain holder with no cached views; onBindViewHolder finds each view by id itself.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Builds and shows a MessageDialog saying that editing is not supported on mobile and
     * suggesting the user contact customer service. Both the confirm and the cancel buttons only
     * dismiss it.
     */
    private fun initToastDialog() {
        val builder = MessageDialog.Builder(context!!)
        builder.setMessage("当前不支持手机编辑，若需修改，可联系客服。")
        builder.setHintCancel(true)
        builder.setCommit("知道了",
            object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        builder.setCancel("取消",
            object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        builder.show()
    }

    /**
     * 获取其他选项的数量
     */
    private fun getCount(options: List<MobileVisitDto.Option>): Int {
        // Counts the options flagged other == 1, for example 1 for options whose other values are
        // [0, 1, 0]. An empty list gives 0, so editing stays allowed unless the question is a
        // score question.
        return options.filter {
            it.other == 1
        }.size
    }
}
