/*
 * Shows a bottom sheet that lists visit forms under a given title. The init block sets the lazily
 * inflated content view, pins the window to the bottom at full width, wires the close button and
 * the title, and then calls initData. initData shows either the empty layout or the list and
 * attaches InquirySelectAdapter. Choosing a row, pressing add, or pressing close all dismiss the
 * dialog.
 */
package com.selnevel.www.ui.home.inquiry

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.widget.MaxHeightRecyclerView

class InquirySelectDialog(context: Activity,
                          title: String,
                          list: List<UsrMobileVisitForm>?,
                          itemClick: (UsrMobileVisitForm) -> Unit) : Dialog(context, R.style.ActionSheetDialogStyle) {
    //底部View
    private val mContentView: View by lazy {
        // The view is inflated with no parent, so the layout_ attributes on the layout's root are
        // not applied. The first access happens in setContentView during init.
        LayoutInflater.from(this@InquirySelectDialog.context).inflate(R.layout.dialog_inquiry_select, null)
    }

    init {
        // This must run first so that the lazy view exists before the findViewById calls and
        // initData below.
        setContentView(mContentView)
        val dialogWindow: Window? = window
        dialogWindow!!.run {
            // BOTTOM gravity with MATCH_PARENT width and a y offset of 0 places the sheet flush
            // against the bottom edge across the full width. The attributes are assigned back so
            // the window applies the changed params.
            setGravity(Gravity.BOTTOM)
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.y = 0
            attributes = lp
        }
        mContentView.findViewById<TextView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        val titleText = mContentView.findViewById<TextView>(R.id.tv_inquiry_title)
        titleText.text = title
        initData(context, list, itemClick)
    }

    private fun initData(context: Activity,
                         list: List<UsrMobileVisitForm>?,
                         itemClick: (UsrMobileVisitForm) -> Unit) {
        // The empty layout is shown when the list is null or empty. An empty list still gets an
        // adapter, which renders zero rows.
        mContentView.findViewById<ConstraintLayout>(R.id.layout_empty).visibility =
                if (list != null && list.isNotEmpty()) View.GONE else View.VISIBLE
        mContentView.findViewById<TextView>(R.id.btn_add).setOnClickListener {
            InquiryActivity.launch(context)
            dismiss()
        }
        val mRecycler = mContentView.findViewById<MaxHeightRecyclerView>(R.id.recycler_inquiry)
        // The adapter receives this dialog so it can build the inner ViewHolder and dismiss the
        // dialog after a row is picked.
        mRecycler.adapter = InquirySelectAdapter(this, context, list, itemClick)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
