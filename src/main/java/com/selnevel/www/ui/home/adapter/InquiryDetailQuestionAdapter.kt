/*
 * Shows an inquiry form read-only in a RecyclerView: a header row at position 0, then one row per
 * MobileVisitDto in list, so adapter position p maps to list index p-1. getItemViewType turns each
 * entry's type code into a row kind. onCreateViewHolder inflates one layout per kind, with single
 * choice, multiple choice and score sharing one layout. onBindViewHolder asks getItemViewType
 * again and fills that layout with the question text, a red required marker, a 1-based number and
 * any answer or attachments.
 */
package com.selnevel.www.ui.home.adapter

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.MobileVisitDto
import com.selnevel.www.widget.BoldTextView

/**
 * title and description appear only in the header row. The list may be null, in which case only
 * the header is shown; because list is a public var, replacing it does not refresh the view until
 * a notify method is called.
 */
class InquiryDetailQuestionAdapter( private val context: Activity?,private val title:String?,private val description:String?,var list:ArrayList<MobileVisitDto>?) :RecyclerView.Adapter<InquiryDetailQuestionAdapter.ViewHolder>(){
    /**
     * 问诊表单数据定义
     */
    object ItemType{
        val TITLE = 0 //标题
        val CHOOSE_ONE = 1 //单选
        val CHOOSE_MORE = 2 //多选
        val EDIT_QUESTION = 3 //填空
        val OTHER = 4 //说明
        val ENCLOSURE = 5 //附件上传
        val DATE = 14 //日期选择
        val SCORE = 15 //评分
    }


    override fun getItemViewType(position: Int): Int {
        //位置0为标题，其余位置对应list中的第position-1项
        if(position == 0){
            return ItemType.TITLE
        }else{
            // A null list, null entry or null type falls back to OTHER.
            val type:Int = list?.get(position-1)?.type ?: ItemType.OTHER
            when(type){
                ItemType.CHOOSE_ONE -> return ItemType.CHOOSE_ONE
                ItemType.CHOOSE_MORE -> return ItemType.CHOOSE_MORE
                ItemType.EDIT_QUESTION -> return ItemType.EDIT_QUESTION
                ItemType.ENCLOSURE -> return ItemType.ENCLOSURE
                ItemType.DATE -> return ItemType.DATE
                ItemType.SCORE -> return ItemType.SCORE
                else -> ItemType.OTHER
            }
        }
        return ItemType.OTHER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder:ViewHolder
        if(viewType == ItemType.TITLE){
            val view : View = LayoutInflater.from(context)
                .inflate(R.layout.layout_inquiry_detail_title, parent, false);
            holder= ViewHolder(view);
        }else if (viewType  == ItemType.CHOOSE_ONE || viewType == ItemType.CHOOSE_MORE || viewType == ItemType.SCORE){
            val view : View = LayoutInflater.from(context)
                .inflate(R.layout.layout_inquiry_choose_question, parent, false);
            holder= ViewHolder(view);
        }else if (viewType == ItemType.EDIT_QUESTION){
            val view : View = LayoutInflater.from(context)
                .inflate(R.layout.layout_inquiry_edit_question, parent, false);
            holder= ViewHolder(view);
        }else if (viewType == ItemType.ENCLOSURE){
            val view : View = LayoutInflater.from(context)
                .inflate(R.layout.layout_inquiry_edit_enclosure, parent, false);
            holder= ViewHolder(view);
        }else if (viewType == ItemType.DATE){
            val view : View = LayoutInflater.from(context)
                .inflate(R.layout.layout_inquiry_date, parent, false);
            holder= ViewHolder(view);
        }else{
            val view : View = LayoutInflater.from(context)
                .inflate(R.layout.layout_inquiry_other_question, parent, false);
            holder= ViewHolder(view);
        }
        return holder;
    }

    override fun getItemCount(): Int {
        // The header row is always counted, so a list of 3 questions gives 4 rows and a null list
        // gives 1.
        return if(list != null) 1 + list!!.size else 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are marked non-recyclable, so RecyclerView does not return them to its pool for
        // reuse at other positions.
        holder.setIsRecyclable(false);
        val itemType:Int = getItemViewType(position)
        if(itemType == ItemType.TITLE){

            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_detail).text = title ?: ""
            // When description is null, a default hint is shown in its place.
            holder.itemView.findViewById<TextView>(R.id.tv_inquiry_description).text = description ?: "温馨提示：急性病以当下状况为准，慢性病以最近3天症状为准，请认真填写以便医生准确诊疗。"
            // The count excludes the header, so 3 entries display as "共3题", meaning 3 questions in
            // total.
            holder.itemView.findViewById<TextView>(R.id.tv_num).text = "共"+(list?.size?:0)+"题"
        }else if(itemType == ItemType.CHOOSE_ONE || itemType == ItemType.CHOOSE_MORE || itemType == ItemType.SCORE){
            holder.itemView.findViewById<LinearLayout>(R.id.li_inquiry_choose).visibility = View.GONE;
            // The saved answer is a comma-separated string, so "A,C" becomes ["A", "C"]. The
            // nested adapter receives these with the entry's options and its type, which defaults
            // to 1 when null.
            var choices: List<String>? = list?.get(position-1)?.answer?.split(",")
            // context!! throws here if the adapter was built with a null Activity.
            val adapter = InquiryCreateDetailAdapter(context!!, list?.get(position-1)?.type ?:1,choices ?: ArrayList(),list?.get(position-1)?.options ?: ArrayList())
            holder.itemView.findViewById<RecyclerView>(R.id.tv_inquiry_choose_recycle).adapter = adapter
            // A red asterisk is added only when required equals 1, the question is shown in dark
            // grey, and multiple-choice questions get a "(可多选)" suffix, meaning multiple answers
            // are allowed.
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_choose_title).text = Html.fromHtml("</font><font color='red'>"
                    + (if(list?.get(position-1)?.required == 1) "*" else "") + "</font><font color='#333333'>"
                    + (list?.get(position-1)?.question ?: "")
                    + (if(getItemViewType(position) == ItemType.CHOOSE_MORE) "(可多选)" else "")
            )
            // Because the header occupies position 0, the adapter position is also the question's
            // 1-based number: list[0] sits at position 1 and shows "1".
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_choose_title_number).text = position.toString()
        }else if(itemType == ItemType.EDIT_QUESTION){
            holder.itemView.findViewById<LinearLayout>(R.id.li_inquiry_edt_question).visibility = View.GONE;
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_edt_title).text = Html.fromHtml("<font color='red'>"
                    + (if(list?.get(position-1)?.required == 1) "*" else "")
                    + "</font><font color='#333333'>"
                    + (list?.get(position-1)?.question ?: "")+
                    "</font>")
            // Fill-in questions show the stored answer text, or an empty string when there is
            // none.
            holder.itemView.findViewById<TextView>(R.id.tv_inquiry_edt_content).text = list?.get(position-1)?.answer ?: ""
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_edt_title_number).text = position.toString()
        }else if(itemType == ItemType.ENCLOSURE){
            holder.itemView.findViewById<LinearLayout>(R.id.li_inquiry_enclosure_question).visibility = View.GONE;

            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_enclosure_title).text = Html.fromHtml("<font color='red'>"+(if(list?.get(position-1)?.required == 1) "*" else "")+"</font><font color='#333333'>" + (list?.get(position-1)?.question ?: "") + "</font>")
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_enclosure_title_number).text = position.toString()

            // Each option's label is passed on as one attachment entry, and null options give an
            // empty list.
            val enclosures = list?.get(position-1)?.options?.map { it.label }?.toList()

            // A new ArrayList copy of the labels is handed to EnclosureImgAdapter.
            holder.itemView.findViewById<RecyclerView>(R.id.recycler_view_enclosure_img).adapter = EnclosureImgAdapter(context,ArrayList(enclosures ?: ArrayList()))
        }else if(itemType == ItemType.OTHER){
            holder.itemView.findViewById<LinearLayout>(R.id.li_inquiry_other).visibility = View.GONE;
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_other_title).text = Html.fromHtml("<font color='red'>"+(if(list?.get(position-1)?.required == 1) "*" else "")+"</font><font color='#333333'>" + (list?.get(position-1)?.question ?: "") + "</font>")
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_other_title_number).text = position.toString()
        }else if (itemType == ItemType.DATE){
            holder.itemView.findViewById<LinearLayout>(R.id.li_inquiry_date).visibility = View.GONE;
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_date_title).text = Html.fromHtml("<font color='red'>"+(if(list?.get(position-1)?.required == 1) "*" else "")+"</font><font color='#333333'>" + (list?.get(position-1)?.question ?: "") + "</font>")
            holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_date_title_number).text = position.toString()
        }
    }




    /**
     * Carries no cached views, so every bind looks its views up again by id.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
