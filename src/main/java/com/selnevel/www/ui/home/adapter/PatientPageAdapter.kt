/*
 * Shows ViewPager2 pages that each carry the signed-in user's profile details and a QR code made
 * from one PatientQrCodeBean's qrcodeUrl. The constructor draws one indicator dot per list entry
 * into mDots and registers a page-change callback that moves the highlight and passes the page's
 * card view to itemClick. onBindViewHolder records each card in listView at its page position, so
 * the callback can only hand out a card once that page has been bound. Before that, the lookup
 * throws, and the exception is caught and printed. Profile fields come from userInfo, which is
 * read once when the adapter is created.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.king.zxing.util.CodeUtils
import com.selnevel.www.R
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.home.bean.PatientQrCodeBean
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.CircleImageView

class PatientPageAdapter(private val context: Context, private val mDots: LinearLayout,private val viewPager: ViewPager2,val list: List<PatientQrCodeBean>?,private val itemClick:(Int,View)->Unit) : RecyclerView.Adapter<PatientPageAdapter.ViewHolder>() {

    // Card views of bound pages, handed to itemClick when a page is selected
    private val listView = ArrayList<View?>()

    /**
     * Read once at construction, so later changes to the stored user show only in a new adapter.
     */
    private var userInfo: LoginBean? = GlobalParam.getUserInfo()

    /**
     * Index of the highlighted dot; it starts at 0 to match the first page.
     */
    private var curPosition = 0

    init {
        initDots()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The old dot is reset before the new one is set; moving from page 0 to page 2
                // clears dot 0 and then fills dot 2.
                mDots.getChildAt(curPosition).setBackgroundResource(R.mipmap.ic_doc_un_choose)
                mDots.getChildAt(position).setBackgroundResource(R.mipmap.ic_doc_choose)
                curPosition = position
                try {
                    itemClick.invoke(position,listView[position]!!)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
    }

    private fun initDots() {
        // With fewer than two pages the row is hidden, but the dots are still built below;
        // INVISIBLE keeps the row's space in the layout.
        if (list == null || list.size < 2){
            mDots.visibility = View.INVISIBLE
        }

        list?.let { _list->
            if (mDots.childCount > 0){
                // Clears dots left in the container so that building again does not add a second
                // set.
                mDots.removeAllViews()
            }
            val dotParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // LayoutParams margins are in pixels, so the gap between dots is 15 px at every screen
            // density.
            dotParams.leftMargin = 15
            repeat(_list.size){
                val dotImageView = ImageView(context)
                dotImageView.setBackgroundResource(R.mipmap.ic_doc_un_choose)
                mDots.addView(dotImageView,dotParams)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_patient_page,parent,false))
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are never reused, so each card stored in listView stays tied to its own page.
        holder.setIsRecyclable(false)
        // onPageSelected reads listView by page position, so each card is stored at its own
        // position and replaced when the page is bound again.
        while (listView.size <= position) listView.add(null)
        listView[position] = holder.itemView.findViewById<CardView>(R.id.layout_card)
        val civAvatar = holder.itemView.findViewById<CircleImageView>(R.id.img_doctor_avatar)
        civAvatar.loadImage(userInfo?.srcUser?.headImgUrl,R.mipmap.ic_default_doctor)

        val tvDepartmentName = holder.itemView.findViewById<TextView>(R.id.tv_department_name)
        val department = userInfo?.srcUser?.department ?: ""
        tvDepartmentName.text = department

        val tvHospitalName = holder.itemView.findViewById<TextView>(R.id.tv_hospital_name)
        val medicalInstitution = userInfo?.srcUser?.medicalInstitution ?: ""
        tvHospitalName.text = medicalInstitution

        val tvDoctorName = holder.itemView.findViewById<TextView>(R.id.tv_doctor_name)
        val name = userInfo?.srcUser?.name ?: ""
        tvDoctorName.text = name

        val tvOccupation = holder.itemView.findViewById<TextView>(R.id.tv_doctor_occupation)
        val title = userInfo?.srcUser?.title ?: ""
        val getDoctorOccupation = getDoctorOccupation(title)
        // Titles with no entry in the occupation table map to an empty string, which hides the
        // label.
        tvOccupation.visibility = if (getDoctorOccupation.isEmpty()) View.GONE else View.VISIBLE

        holder.itemView.findViewById<TextView>(R.id.tv_doctor_occupation).text =  getDoctorOccupation(userInfo?.srcUser?.title ?: "")

        // getItemCount is 0 for a null list, so binding only happens when list is non-null; the
        // code is 800 px square, with the logo_80 bitmap passed as its logo.
        holder.itemView.findViewById<ImageView>(R.id.img_qr).setImageBitmap(CodeUtils.createQRCode(list!![position].qrcodeUrl,800,
            BitmapFactory.decodeResource(context.resources, R.mipmap.logo_80)))
    }

    private fun getDoctorOccupation(title : String):String{
        // The code-to-name map is rebuilt on every call; if a key repeats, associateBy keeps the
        // last value.
        return DataUtlis.occupationData().associateBy({it.codeKey}, {it.codeValue})[title]?:""
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
