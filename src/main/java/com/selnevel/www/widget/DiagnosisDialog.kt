/*
 * Wraps a dialog whose content is inflated from dialog_diagnosis and is reached only through the
 * Builder, which holds both the dialog and the view. Each setter attaches click handlers to
 * buttons in that view and returns the Builder for chaining, while show and dismiss act on the
 * same dialog.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.selnevel.www.R

/**
 * After a quick-prescription diagnosis is saved: offers the advice types to write next (西/成药, 中草药, 治疗, 检验,
 * 检查), passing the chosen one to setLaunch; setCommit is 暂存 (keep the diagnosis and leave), setCancel closes.
 */
class DiagnosisDialog private constructor(context: Context) {
    private val dialog = Dialog(context, R.style.ActionSheetDialogStyle)

    class Builder(context: Context, createState: Int) {
        private val mDialog = DiagnosisDialog(context)
        private val view = LayoutInflater.from(context).inflate(R.layout.dialog_diagnosis, null)

        init {
            mDialog.dialog.setContentView(view)
        }

        fun setLaunch(click: ClickView): Builder {
            for (id in intArrayOf(R.id.btn_wm, R.id.btn_tcm, R.id.btn_treatment, R.id.btn_check, R.id.btn_inspect)) {
                // The handler passes the button's shown text, not its id, so a caller that matches
                // on labels must change along with the layout text.
                view.findViewById<TextView>(id).let { button -> button.setOnClickListener { click.setOnClick(button.text.toString()) } }
            }
            return this
        }

        fun setCommit(commit: () -> Unit): Builder {
            // Neither commit nor cancel closes the dialog here; the caller has to call dismiss.
            view.findViewById<TextView>(R.id.btn_submit).setOnClickListener { commit() }
            return this
        }

        fun setCancel(cancel: () -> Unit): Builder {
            view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { cancel() }
            return this
        }

        fun show() = mDialog.dialog.show()

        fun dismiss() = mDialog.dialog.dismiss()
    }

    interface ClickView {
        fun setOnClick(str: String)
    }
}
