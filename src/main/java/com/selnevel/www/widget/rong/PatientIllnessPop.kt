/*
 * A popup that fills one inflated layout, first from the conversation info and later from a detail
 * bean. Its picture strip is a RecyclerView whose adapter reads the pictures list directly. That
 * list is only ever changed in setData, which refills it and notifies the adapter.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.bean.PatientDetailBean
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.CircleImageView

/**
 * The patient's illness details in the conversation (dialog_patient_llness): name, sex, age, phone,
 * description and the enclosed pictures (enclosure, comma-separated URLs). Until setData it shows
 * the conversation's own name and age.
 */
class PatientIllnessPop(private val context: Context, private val targetId: String?, info: CustomConversationList) : PopupWindow(context) {

    /**
     * Inflated once; every text and image update looks its views up in this tree.
     */
    private val layoutView: View = LayoutInflater.from(context).inflate(R.layout.dialog_patient_llness, null)
    /**
     * Read live by the adapter's count and bind methods, so any change must be followed by a
     * notify call.
     */
    private val pictures = ArrayList<String>()

    init {
        // A null name or age shows as an empty string.
        layoutView.findViewById<TextView>(R.id.tv_user_name).text = info.patientName ?: ""
        layoutView.findViewById<TextView>(R.id.tv_age).text = info.age ?: ""
        layoutView.findViewById<View>(R.id.btn_add_data).visibility = View.GONE
        layoutView.findViewById<View>(R.id.btn_case).visibility = View.GONE
        layoutView.findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
        layoutView.findViewById<RecyclerView>(R.id.recycler_img).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Thumbnails are fixed 72dp squares with an 8dp gap after each one, cropped to
                // fill.
                val size = ScreenUtil.dip2px(context, 72f)
                val image = ImageView(context)
                image.layoutParams = RecyclerView.LayoutParams(size, size).apply { marginEnd = ScreenUtil.dip2px(context, 8f) }
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun getItemCount() = pictures.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as ImageView).loadImage(pictures[position], R.mipmap.ic_patient_default)
            }
        }
        contentView = layoutView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A background plus focusable and outside-touchable means a touch outside the popup
        // dismisses it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isFocusable = true
        isOutsideTouchable = true
    }

    fun setData(data: PatientDetailBean?) {
        // A null bean leaves the values set in init unchanged.
        if (data == null) return
        layoutView.findViewById<TextView>(R.id.tv_user_name).text = data.userName
        layoutView.findViewById<ImageView>(R.id.img_sex)
            .setImageResource(if (data.userSex == 1) R.mipmap.ic_ask_diagnosis_man else R.mipmap.ic_ask_diagnosis_woman)
        // Example: age "35" becomes "35岁", while a null or empty age shows blank.
        layoutView.findViewById<TextView>(R.id.tv_age).text = if (data.age.isNullOrEmpty()) "" else data.age + "岁"
        layoutView.findViewById<TextView>(R.id.tv_phone).text = data.billId ?: ""
        // A null or empty description is replaced by a placeholder sentence.
        layoutView.findViewById<TextView>(R.id.tv_des).text = if (data.description.isNullOrEmpty()) "暂无病情描述" else data.description
        layoutView.findViewById<CircleImageView>(R.id.img_user_avatar).loadImage(data.ryHeadUrl, R.mipmap.ic_patient_default)
        // Cleared first, so pictures from an earlier call never carry over.
        pictures.clear()
        (data.enclosure ?: "").split(",").filter { it.isNotBlank() }.forEach { pictures.add(it.trim()) }
        val images = layoutView.findViewById<RecyclerView>(R.id.recycler_img)
        // The strip is hidden when there are no pictures.
        images.visibility = if (pictures.isEmpty()) View.GONE else View.VISIBLE
        images.adapter?.notifyDataSetChanged()
    }

    /** Drops down from the top of [anchor] (the conversation screen). */
    fun showPopupWindow(anchor: View) {
        // The isShowing check stops a second showAtLocation while the popup is already up.
        if (!isShowing) showAtLocation(anchor, Gravity.TOP, 0, 0)
    }
}
