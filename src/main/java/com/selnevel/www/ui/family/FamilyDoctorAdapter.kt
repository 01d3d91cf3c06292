/*
 * Binds FamilyOrderList entries to family order rows. Each row shows the avatar, name, creation
 * time, an age line with a sex icon, and the consultation type with a matching icon. The receive
 * and lose buttons pass the row's orderDetailId to callbacks supplied by the creator. The list may
 * be null, in which case the adapter shows no rows.
 */
package com.selnevel.www.ui.family

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import kotlinx.android.synthetic.main.item_recycler_family_order.view.*

class FamilyDoctorAdapter(private val context: Context, private var list: ArrayList<FamilyOrderList>?, private val loseClick: (String) -> Unit, private val receiveClick: (String) -> Unit
) : RecyclerView.Adapter<FamilyDoctorAdapter.ViewHolder>() {
    // Views are reached through synthetic properties on itemView, so the holder keeps no fields.
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.item_recycler_family_order, parent, false)
        return ViewHolder(inflater)
    }

    // Clears the same list object given to the constructor, so the caller's list is emptied too; a
    // null list only triggers a refresh.
    fun clearData() {
        list?.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // get is reached only when getItemCount is above zero, so the list is non-null here.
        val familyOrderList = list?.get(position)
        holder.itemView.img_user_avatar.loadImage(familyOrderList?.headUrl
                ?: "")
        holder.itemView.tv_patient_name.text = familyOrderList?.userName ?: ""
        holder.itemView.tv_create_time.text = familyOrderList?.createTime ?: ""
        holder.itemView.tv_patient_age.text = familyOrderList?.age ?: ""//患者年龄
        // The man icon is used only for the exact value "男"; null or any other value gets the
        // woman icon.
        val drawable = if (familyOrderList?.sex == "男") {
            ContextCompat.getDrawable(context, R.mipmap.ic_order_patient_man)!!//男
        } else {
            ContextCompat.getDrawable(context, R.mipmap.ic_order_patient_woman)!!//女
        }
        // setCompoundDrawables draws the drawable with its current bounds, so it is sized to its
        // minimum dimensions first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        holder.itemView.tv_patient_age.setCompoundDrawables(drawable, null, null, null)
        // "0", "1" and "2" select image-text, phone and video consultation; null or an unknown
        // type such as "5" falls back to image-text.
        holder.itemView.tv_order_type.text = when (familyOrderList?.orderDetailType) {
            "0" -> "图文问诊"
            "1" -> "电话问诊"
            "2" -> "视频问诊"
            else -> "图文问诊"
        }
        val orderImgDrawable = when (familyOrderList?.orderDetailType) {
            "0" -> ContextCompat.getDrawable(context, R.mipmap.ic__f_order_txt)!!//图文
            "1" -> ContextCompat.getDrawable(context, R.mipmap.ic__f_order_tel)!!//电话
            "2" -> ContextCompat.getDrawable(context, R.mipmap.ic__f_order_video)!!//视频
            else -> ContextCompat.getDrawable(context, R.mipmap.ic__f_order_txt)!!
        }
        orderImgDrawable.setBounds(0, 0, orderImgDrawable.minimumWidth, orderImgDrawable.minimumHeight)
        holder.itemView.tv_order_type.setCompoundDrawables(orderImgDrawable, null, null, null)
        // Listeners are set again on every bind, so a recycled row reports its current item's id,
        // or "" when the id is missing.
        holder.itemView.btn_receive.setOnClickListener {
            receiveClick.invoke(familyOrderList?.orderDetailId ?: "")
        }
        holder.itemView.btn_lose.setOnClickListener {
            loseClick.invoke(familyOrderList?.orderDetailId ?: "")
        }
    }
}
