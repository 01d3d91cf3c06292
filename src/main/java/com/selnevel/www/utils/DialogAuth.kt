/*
 * Decides from a LoginBean's srcUser state and status whether to show a blocking account or
 * certification prompt, and builds that prompt with MessageStrongDialog.Builder. showDialog picks
 * the title, message, labels and cancelability for the first matching case and hands them to
 * initDialog. initDialog attaches the click actions and shows the dialog.
 */
package com.selnevel.www.utils

import android.content.Context
import com.selnevel.www.R
import com.selnevel.www.ui.home.auth.AuthDoctorActivity
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.widget.MessageStrongDialog

object DialogAuth {

    /**
     * The checks run in a fixed order and the first match wins, so state 2 takes precedence over
     * any status. Status values other than 0, 1, 2 and 4 show nothing and return false.
     */
    fun showDialog(context: Context, data: LoginBean): Boolean {
        if (data.srcUser.state == 2) {
            this.initDialog(context, "", "${data.srcUser.stopEnableReason}，如有疑问请联系客服\n${context.getString(R.string.service_tel)}", true, data, "联系客服", "退出登录")
            return true
        }
        if (data.srcUser.status == 0) {
            this.initDialog(context, "医生资质认证", "完成资质认证，解锁更多功能", false, data, "去认证", "取消")
            return true
        }
        if (data.srcUser.status == 4) {
            this.initDialog(context, "医生资质认证不通过", data.reason, false, data, "去认证", "取消")
            return true
        }
        if (data.srcUser.status == 1 || data.srcUser.status == 2) {
            this.initDialog(context, "信息正在审核中", "", false, data, "去查看", "取消")
            return true
        }
        return false
    }

    /**
     * Each button's action is chosen by comparing its label text. A label changed in showDialog
     * must also be changed in the when and if below, or that click does nothing.
     */
    private fun initDialog(context: Context, title: String, message: String, cancelable: Boolean, userInfo: LoginBean, submitBtn: String, cancelBtn: String) {
        val builder = MessageStrongDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(cancelable)
        builder.setCommit(submitBtn, object : MessageStrongDialog.OnClickListener {
            override fun onClick(dialogBuilder: MessageStrongDialog.Builder) {
                when (submitBtn) {
                    "联系客服" -> {
                        // The contact button only dials and leaves the dialog open, unlike the
                        // certification branch.
                        CommonUtil.callPhone(context, context.getString(R.string.service_tel))
                    }
                    "去认证", "去查看" -> {
                        AuthDoctorActivity.launch(context, userInfo)
                        dialogBuilder?.dismiss()
                    }
                }
            }
        })
        builder.setCancel(cancelBtn, object : MessageStrongDialog.OnClickListener {
            override fun onClick(dialogBuilder: MessageStrongDialog.Builder) {
                if (cancelBtn == "退出登录") {
                    GlobalParam.logoutSuccess(context);
                }
                dialogBuilder!!.dismiss()
            }
        })
        builder.show()
    }

}
