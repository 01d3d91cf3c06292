/*
 * Shows a version prompt built from a VersionBean, with the version name, a list of upgrade notes,
 * and submit and cancel buttons. Everything is wired in init: the lazily inflated content view is
 * filled there and finally set as the dialog content. When versionFlag is 1, the cancel button is
 * hidden and submitting hides the panel instead of dismissing the dialog. A LiveEventBus event
 * then brings the panel back. Neither the back key nor an outside touch ever closes the dialog.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.bean.VersionBean
import com.selnevel.www.utils.RxTimerUtil

/**
 * 版本更新dialog
 */
class CheckVersionDialog(
    context: AppCompatActivity,
    versionBean: VersionBean?,
    submitClick: () -> Unit
) : Dialog(context, R.style.ActionSheetDialogStyle) {

    /**
     * Inflated on first use inside init, from the dialog's own context.
     */
    private val mContentView: View by lazy {
        LayoutInflater.from(this.context).inflate(com.selnevel.www.R.layout.dialog_check_version, null)
    }

    init {
        setCanceledOnTouchOutside(false)
        if (versionBean!=null&&versionBean.versionFlag==1){ //versionFlag  1强制更新
            mContentView.findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
        }
        mContentView.findViewById<RuolinTextView>(R.id.tv_version_name).text =
            versionBean?.versionName ?: ""
        try {
            mContentView.findViewById<LinearLayout>(R.id.recycler_update_content)
                .removeAllViews()
            // upGradeNote is parsed as a JSON array of strings, and each string is inflated as one
            // row. Any exception from parsing or looping is caught after removeAllViews, which
            // leaves the note area empty or only partly filled.
            val list = Gson().fromJson<ArrayList<String>>(
                versionBean?.upGradeNote ?: "",
                object : TypeToken<List<String>>() {}.type
            )
            for (note in list) {
                val view = LayoutInflater.from(context)
                    .inflate(com.selnevel.www.R.layout.item_check_version_note, null)
                view.findViewById<TextView>(com.selnevel.www.R.id.tv_note).text = note
                mContentView.findViewById<LinearLayout>(R.id.recycler_update_content).addView(view)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //提交
        mContentView.findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            if (versionBean!=null&&versionBean.versionFlag==1){ //versionFlag  1强制更新
                // In forced mode the dialog stays open with its panel invisible instead of being
                // dismissed. submitClick runs after either branch.
                mContentView.findViewById<ConstraintLayout>(R.id.layout_dialog_check).visibility = View.INVISIBLE
            }else{
                dismiss()
            }
            submitClick()
        }
        mContentView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        // Consumes every back-key event, so the back key never closes the dialog, even when the
        // cancel button is visible.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })
        // The observer is bound to the activity passed in, so it follows that activity's lifecycle
        // rather than the dialog's.
        LiveEventBus.get().with("update_apk_success").observe(context, Observer<Any> {
            // After a 1000 ms delay, a forced-update dialog makes its panel visible again. In
            // optional mode the event changes nothing on screen.
            RxTimerUtil.postDelay(1000) {
                if (versionBean!=null&&versionBean.versionFlag==1){ //versionFlag  1强制更新
                    if (mContentView.findViewById<ConstraintLayout>(R.id.layout_dialog_check)!=null){
                        mContentView.findViewById<ConstraintLayout>(R.id.layout_dialog_check).visibility = View.VISIBLE
                    }
                }
            }
        })
        setContentView(mContentView)
    }

}
