/*
 * Click handler whose only action is to dismiss the dialog it belongs to.
 */
package com.selnevel.www.ui.prescription.activity

import com.selnevel.www.widget.MessageDialog

class DeleteDialogListener : MessageDialog.OnClickListener {
    override fun onClick(builder: MessageDialog.Builder?) {
        builder!!.dismiss()
    }
}
