/*
 * Binds a nullable list of visit forms to the rows of InquirySelectDialog. Its holders are the
 * dialog's inner ViewHolder class, so the adapter needs the dialog instance. Tapping a row passes
 * that form to the callback and closes the dialog, while the detail button opens
 * InquiryDetailActivity for the form's id.
 */
package com.selnevel.www.ui.home.inquiry

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm

class InquirySelectAdapter(private val dialog: InquirySelectDialog,
                           private val activity: Activity,
                           private val list: List<UsrMobileVisitForm>?,
                           private val itemClick: (UsrMobileVisitForm) -> Unit) : RecyclerView.Adapter<InquirySelectDialog.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InquirySelectDialog.ViewHolder {
        // ViewHolder is an inner class of the dialog, so it has to be created through the dialog
        // instance. Passing false for attachToRoot leaves it to RecyclerView to add the row.
        return dialog.ViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.item_inquiry_select_recycler, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so onBindViewHolder is never called and list?.get is not
        // reached on a null list.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: InquirySelectDialog.ViewHolder, position: Int) {
        val item = list?.get(position)
        // The separator is hidden only on the first row, so three rows show two separators.
        holder.itemView.findViewById<View>(R.id.view_line_inquiry).visibility =
                if (position == 0) View.GONE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.tv_inquiry_select_title).text = item?.title ?: ""
        holder.itemView.findViewById<ImageButton>(R.id.btn_show_detail).setOnClickListener {
            InquiryDetailActivity.launch(activity, item?.mobileVisitFormId!!.toInt(), 2)
        }
        holder.itemView.setOnClickListener {
            // The callback runs before dismiss, so the caller receives the chosen form while the
            // dialog is still showing.
            itemClick.invoke(item!!)
            dialog.dismiss()
        }
    }
}
