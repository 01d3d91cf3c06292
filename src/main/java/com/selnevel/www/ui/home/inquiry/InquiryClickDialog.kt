/*
 * Shows a full-width action sheet at the bottom of the screen for one form record, with its title
 * and question count. Share and delete pass the record to caller-supplied callbacks and then close
 * the dialog. All setup runs in init, so the view is inflated, attached and wired as soon as the
 * dialog is constructed.
 */
package com.selnevel.www.ui.home.inquiry

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup

import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm

import kotlinx.android.synthetic.main.dialog_inquiry_click.view.*

class InquiryClickDialog(
    context: Activity, info: UsrMobileVisitForm?,
    shareClick: (UsrMobileVisitForm) -> Unit,
    deleteClick: (UsrMobileVisitForm) -> Unit
) : Dialog(context, R.style.ActionSheetDialogStyle) {

    // Inflated lazily with no parent; the first access happens in init through setContentView.
    private val mContentView by lazy {
        LayoutInflater.from(this.context).inflate(R.layout.dialog_inquiry_click, null)
    }

    init {
        setContentView(mContentView)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.attributes = window!!.attributes.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            y = 0
        }
        mContentView.btn_cancel.setOnClickListener { dismiss() }

        // The callbacks are passed in the order delete, share, which is the reverse of the
        // constructor.
        initData(info, deleteClick, shareClick)
    }

    private fun initData(
        info: UsrMobileVisitForm?,
        deleteClick: (UsrMobileVisitForm) -> Unit,
        shareClick: (UsrMobileVisitForm) -> Unit
    ) {
        mContentView.tv_inquiry_title.text = info?.title ?: ""
        // A null record or a null form list shows "共 0 题".
        mContentView.tv_subject_number.text = "共 " + (info?.form?.size ?: 0) + " 题"

        // The callback runs before dismiss, so the caller acts while the dialog is still showing.
        mContentView.btn_share.setOnClickListener {
            shareClick(info!!)
            dismiss()
        }
        mContentView.btn_delete.setOnClickListener {
            deleteClick(info!!)
            dismiss()
        }
    }

}
