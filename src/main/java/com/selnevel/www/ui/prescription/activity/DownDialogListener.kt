/*
 * Dialog click handler that closes the dialog and then starts a BJCASDK certificate download with
 * the client id and phone number, with the result going to DownCallback.
 */
package com.selnevel.www.ui.prescription.activity

import cn.org.bjca.sdk.core.kit.BJCASDK

import com.selnevel.www.ui.prescription.bean.CertificateInfo
import com.selnevel.www.widget.MessageDialog

class DownDialogListener(val activity: DoctorAdviseActivity, private val info: CertificateInfo?) : MessageDialog.OnClickListener {
    override fun onClick(builder: MessageDialog.Builder?) {
        builder!!.dismiss()
        // DownCallback reaches the activity through this listener's public activity property.
        BJCASDK.getInstance().certDown(activity, info?.clientId, info?.phoneNum, DownCallback(this))
    }
}
