/*
 * Lists visit forms, one row each, showing the title, the number of questions and a divider
 * between rows. The type passed in shapes each row: for type 1 a more button appears whose tap
 * hands the form to itemClick, and the type is also forwarded when a row opens
 * InquiryDetailActivity by its form id.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.ui.home.inquiry.InquiryDetailActivity
import com.selnevel.www.widget.BoldTextView

class InquiryAdapter(
    private val context: Context,
    private val type: Int,
    private val list: List<UsrMobileVisitForm>?,
    private val itemClick: (entity: UsrMobileVisitForm?) -> Unit,
) :
    RecyclerView.Adapter<InquiryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_recycler_inquiry, parent, false)
        )
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<BoldTextView>(R.id.tv_inquiry_title).apply {
            text = list?.get(position)?.title ?: ""
        }
        holder.itemView.findViewById<TextView>(R.id.tv_subject_number).apply {
            // Counts the form entries of this row, so five entries give 共 5 题, and a null form
            // gives 0.
            text = "共 " + (list?.get(position)?.form?.size
                ?: 0).toString() + " 题"
        }
        holder.itemView.findViewById<ImageView>(R.id.btn_more).apply {
            visibility = if (type == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        holder.itemView.findViewById<View>(R.id.view_line).apply {
            // The divider is hidden only on the last row: with 3 forms, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == (list?.size ?: 0) - 1) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }

        holder.itemView.findViewById<ConstraintLayout>(R.id.btn_detail).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // mobileVisitFormId must be non-null here, and it is converted with toInt
                    // before launch.
                    InquiryDetailActivity.launch(
                        this@InquiryAdapter.context,
                        list?.get(position)?.mobileVisitFormId!!.toInt(),
                        type
                    )
                }
            })
        }
        holder.itemView.findViewById<ImageView>(R.id.btn_more).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Hands the whole form entity, not its position, to the caller; the button is
                    // only visible when type is 1.
                    itemClick(list?.get(position))
                }
            })
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
