/*
 * Handles the certificate-download result from BJCASDK. It parses the result as JSON; on status
 * "0" it starts signing with the SDK's open id, and otherwise it shows the message field in a
 * toast.
 */
package com.selnevel.www.ui.prescription.activity

import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener

import com.selnevel.www.widget.CustomToast

import org.json.JSONObject

class DownCallback(private val listener: DownDialogListener) : YWXListener {
    override fun callback(info: String?) {
        try {
            val jsonObject = JSONObject(info)
            if (jsonObject.getString("status") == "0") {
                //开启签名方法
                listener.activity.sign(BJCASDK.getInstance().getOpenId(listener.activity))
            } else {
                CustomToast(listener.activity, jsonObject.getString("message")).show()
            }
        } catch (e: Exception) {
            // Malformed JSON or a missing key ends up here, and the raw info string is shown in
            // the toast instead.
            e.printStackTrace()
            CustomToast(listener.activity, info!!).show()
        }
    }
}
