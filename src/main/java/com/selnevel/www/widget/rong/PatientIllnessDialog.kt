/*
 * Builds a styled patient-details dialog from a layout and exposes fluent setters so a caller can
 * chain configuration before showing it. builder() must run first: it inflates the view, binds
 * every widget and creates the Dialog, which the other methods dereference with !!.
 */
package com.selnevel.www.widget.rong

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.mine.bean.OccupationBean
import com.selnevel.www.widget.CircleImageView

class PatientIllnessDialog(private val context: Context) {
    /**
     * Stays null until builder() runs, so calling setCancelable, setCanceledOnTouchOutside or show
     * earlier throws NullPointerException.
     */
    private var dialog: Dialog? = null
    private var recycler_img: RecyclerView? = null
    private var tv_user_name: TextView? = null
    private var img_user_avatar: CircleImageView? = null
    private var img_sex: ImageView? = null
    private var tv_age: TextView? = null
    private var tv_phone: TextView? = null
    private var tv_des: TextView? = null
    private var btn_add_data: TextView? = null
    private var btn_case: TextView? = null
    private var btn_close: ImageButton? = null
    private var click: ClickListener? = null
    /**
     * Callback that receives an OccupationBean; setOnClick stores it for this dialog.
     */
    interface ClickListener {
        fun onclick(bean: OccupationBean)
    }

    fun builder():PatientIllnessDialog {
        // The layout is inflated without a parent and attached later through setContentView.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_patient_llness, null)
        recycler_img = view.findViewById<View>(R.id.recycler_img) as RecyclerView
        tv_age = view.findViewById<View>(R.id.tv_age) as TextView
        tv_user_name = view.findViewById<View>(R.id.tv_user_name) as TextView
        tv_phone = view.findViewById<View>(R.id.tv_phone) as TextView
        tv_des = view.findViewById<View>(R.id.tv_des) as TextView
        btn_add_data = view.findViewById<View>(R.id.btn_add_data) as TextView
        btn_case = view.findViewById<View>(R.id.btn_case) as TextView
        btn_close = view.findViewById<View>(R.id.btn_close) as ImageButton
        img_user_avatar = view.findViewById<View>(R.id.img_user_avatar) as CircleImageView
        img_sex = view.findViewById<View>(R.id.img_sex) as ImageView
        // The lambda reads dialog only when the button is clicked, so assigning dialog on the
        // following line is early enough.
        btn_close!!.setOnClickListener { view1 -> dialog!!.dismiss() }
        dialog = Dialog(context, R.style.PatientTopDialogStyle)
        dialog!!.setContentView(view)
    return this
    }
    /**
     * Returns this so calls can be chained after builder().
     */
    fun setCancelable(cancel: Boolean): PatientIllnessDialog {
        dialog!!.setCancelable(cancel)
        return this
    }
    fun setOnClick(click: ClickListener): PatientIllnessDialog {
        this.click = click
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): PatientIllnessDialog {
        dialog!!.setCanceledOnTouchOutside(cancel)
        return this
    }

    /**
     * Must follow builder(); otherwise dialog is null and !! throws.
     */
    fun show() {
        dialog!!.show()
    }
}
