/*
 * Shows a full-width popup of group chips in a flow layout where the user picks several patient
 * groups, or the 全部 chip to mean no filter. The constructor inflates the layout, wires the
 * buttons, builds chips from mList with those in mSelectList preselected, and then sets up the
 * window. showPopupWindow then sizes the popup and shows it under an anchor. The shared state is
 * the map of chosen groups keyed by usrGroupId. Chip taps and reset edit it, the header counter is
 * recomputed from its size, and submit hands its values to the SendGroup listener before
 * dismissing.
 */
package com.selnevel.www.widget.rong

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView

import com.selnevel.www.R
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.widget.FlowLayout

class SelectGroupPop(context: Context, private val mList: List<PatientGroupBean>?,
                     private val mSelectList: List<PatientGroupBean>?) : PopupWindow(context) {

    /**
     * Seeded from mSelectList when the chips are built, then changed by chip taps.
     */
    private val map = HashMap<String, PatientGroupBean>()
    private lateinit var tvChooseNum: TextView
    private lateinit var btnReset: TextView
    private lateinit var btnSubmit: TextView
    private lateinit var flowLayout: FlowLayout
    private lateinit var view: View
    private lateinit var btnClose: ImageButton
    private val mContext = context
    /**
     * Chips in mList order. Index 0 is treated as the 全部 chip by reset, by preselection and by
     * every tap.
     */
    private val txtList = ArrayList<TextView>()

    /**
     * Set through sendGroupDataListener. While it is null, submit only dismisses.
     */
    private var mSend: SendGroup? = null

    fun sendGroupDataListener(send: SendGroup) {
        mSend = send
    }

    interface SendGroup {
        fun sendGroupData(list: MutableList<PatientGroupBean>?)
    }

    init {
        initPopWindow(context)
    }

    @SuppressLint("InflateParams")
    private fun initPopWindow(context: Context) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_select_group, null)
        tvChooseNum = view.findViewById(R.id.tv_choose_num)
        btnReset = view.findViewById(R.id.btn_reset)
        btnSubmit = view.findViewById(R.id.btn_submit)
        flowLayout = view.findViewById(R.id.flow_layout)
        btnClose = view.findViewById(R.id.btn_close)
        btnSubmit.isSelected = true
        btnSubmit.setOnClickListener {
            // An empty list means no group was picked, which is the same state as 全部 being
            // selected.
            mSend?.sendGroupData(map.values.toMutableList())
            dismiss()
        }
        btnReset.setOnClickListener {
            // Guards txtList[0] when mList was null or empty.
            if (txtList.size == 0) return@setOnClickListener
            tvChooseNum.text = "全部"
            txtList[0].isSelected = true
            map.clear()
            txtList.forEachIndexed { index, textView ->
                if (index > 0)
                    textView.isSelected = false
            }
        }
        btnClose.setOnClickListener {
            dismiss()
        }
        setData()
        setWindow()
    }

    private fun setData() {
        // Provisional label. It is overwritten at the end of this method from the map, which
        // counts only preselected ids that also appear in mList.
        tvChooseNum.text = if ((mSelectList?.size ?: 0) > 0) "已选分组 " + mSelectList?.size else "全部"
        txtList.clear()
        flowLayout.removeAllViews()
        mList?.forEach { info ->
            val txtGroup = LayoutInflater.from(mContext).inflate(R.layout.item_flowlayout, null) as TextView
            txtGroup.text = info.groupName
            txtList.add(txtGroup)
            if (info.groupName == "全部") {
                txtList[0].isSelected = true
                map.clear()
            } else if (mSelectList?.any { it.usrGroupId == info.usrGroupId } == true) {
                map[info.usrGroupId] = info
                txtGroup.isSelected = true
                txtList[0].isSelected = false
            }
            txtGroup.setOnClickListener {
                if (info.groupName == "全部") {
                    tvChooseNum.text = "全部"
                    txtList[0].isSelected = true
                    map.clear()
                    txtList.forEachIndexed { index, textView ->
                        if (index > 0)
                            textView.isSelected = false
                    }
                } else {
                    // Toggle: a second tap on the same group removes it again.
                    if (map.containsKey(info.usrGroupId)) {
                        map.remove(info.usrGroupId)
                        txtGroup.isSelected = false
                    } else {
                        map[info.usrGroupId] = info
                        txtGroup.isSelected = true
                    }
                    tvChooseNum.text = if (map.size == 0) "全部" else "已选分组 " + map.size
                    // The 全部 chip is lit only while nothing is chosen. For example, deselecting
                    // the last of two chosen groups drops the size to 0 and relights it.
                    txtList[0].isSelected = map.size == 0
                }
            }
            flowLayout.addView(txtGroup)
        }
        tvChooseNum.text = if (map.size == 0) "全部" else "已选分组 " + map.size
    }

    private fun setWindow() {
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Semi-transparent black dims the screen area the popup covers below the anchor.
        setBackgroundDrawable(ColorDrawable(0x7f000000))
        isTouchable = true
        isFocusable = true
        isOutsideTouchable = true
    }

    fun showPopupWindow(view: View, x: Int = 0) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The popup fills from the anchor's bottom edge to the screen bottom. For example, screen
        // height 1920 with the anchor top at 200 and anchor height 100 gives 1620.
        height = view.resources.displayMetrics.heightPixels - location[1] - view.height
        showAsDropDown(view, x, 0)
    }

}
