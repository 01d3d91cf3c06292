/*
 * Shows a blocking dialog-style activity with a message chosen by an integer type, and optionally
 * a name passed in as content. Types 7, 8 and 9 each fill a fixed template that inserts content
 * twice; any other type shows a short fixed prompt. The user cannot dismiss it with back or
 * outside touches. The only way out is the submit button, which logs out and then finishes. The
 * cancel button places a call and leaves the dialog open.
 */
package com.selnevel.www.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.utils.CommonUtil

class OfflineDialogActivity : Activity(
) {

    private var content: String? = null

    /**
     * Read lazily from the intent; a missing extra falls back to 7.
     */
    private val type: Int by lazy {
        intent.getIntExtra("type", 7)
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen.
         */
        fun launch(context: Context, type: Int, content:String) {
            context.startActivity(
                Intent(context, OfflineDialogActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("content", content)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }

    }

    /**
     * Empty on purpose, so back does nothing and the dialog stays up.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_dialog)
        setFinishOnTouchOutside(false)

        // May be null; each template then inserts an empty string in its place.
        content = intent.getStringExtra("content")

        findViewById<TextView>(R.id.tv_message).text = when (type) {
            7 -> {
                ("您在" + (content ?: "") +
                        "医生团队下的成员账号未通过，您无法查看" + (content ?: "") + "医生团队数据，若您是" +
                        "医生或属于其他医生团队的成员，请退出重新登录。")
            }

            8 -> {
                ("您在" + (content ?: "") +
                        "医生团队下的成员账号正在审核中，审核期间，您暂时无法查看" + (content ?: "") + "医生团队数据，若您是" +
                        "医生或属于其他医生团队的成员，请退出重新登录。")
            }

            9 -> {
                ("医生" + (content ?: "") +
                        "已和您解除成员关系，解除后您无法查看" + (content ?: "") + "医生团队数据，若您是" +
                        "医生或属于其他医生团队的成员，请退出重新登录。")
            }

            else ->{"重新登录？"}
        }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Logs out before finish, so the user leaves through the logged-out path.
                GlobalParam.logoutSuccess(this@OfflineDialogActivity)
                finish()
            }
        })
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Dials a fixed number; the dialog remains open afterwards.
                CommonUtil.callPhone(this@OfflineDialogActivity, "4000000000")
            }
        })

    }

}
