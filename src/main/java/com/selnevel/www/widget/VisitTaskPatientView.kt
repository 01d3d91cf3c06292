/*
 * Renders a list of visit-task patients as a vertical stack of inflated rows instead of using an
 * adapter. Callers set the list, the state and the click listener, then call notifyDataSetChanged,
 * which removes every child and builds one row per item. The setters alone never change what is
 * shown. Tapping a row first notifies the listener, then opens the visit plan detail screen in
 * history or task mode.
 */
package com.selnevel.www.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.visit.VisitPlanDetailActivity
import com.selnevel.www.ui.visit.bean.VisitTaskPatientInfo

class VisitTaskPatientView : LinearLayout {

    private var inflater: LayoutInflater? = null
    private var mDatas: List<VisitTaskPatientInfo>? = null
    /**
     * 回调点击
     */
    private var clickListener: ItemClickView? = null
    /**
     * A value of 1 makes rows open the detail screen in HISTORY mode; any other value, including
     * the default 0, selects TASK. It is read when a row is tapped, so changing it takes effect
     * without a rebuild.
     */
    private var state: Int = 0

    interface ItemClickView {
        /** 条目点击回调 */
        fun itemClick()
    }

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /** 初始化布局 */
    private fun init() {
        orientation = LinearLayout.VERTICAL
        inflater = LayoutInflater.from(context)
    }

    fun setState(state: Int) {
        this.state = state
    }

    /**
     * 设置数据
     */
    fun setList(list: List<VisitTaskPatientInfo>?) {
        // Only stores the reference; nothing is redrawn until notifyDataSetChanged runs.
        this.mDatas = list
    }

    /**
     * 设置回调，用于自定义的ItemView内部的点击事件回调
     */
    fun setClickListener(clickListener: ItemClickView) {
        this.clickListener = clickListener
    }

    /** 绑定数据 */
    fun notifyDataSetChanged() {
        // 移除所有view
        removeAllViews()
        // One LayoutParams instance is shared by every row added below.
        val localLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // A null or empty list leaves the view with no children, because removeAllViews has
        // already run.
        if (mDatas != null) {
            mDatas?.forEachIndexed { index, value ->
                val taskState = value.taskState

                // Inflated with a null parent, so the root layout params from the XML are ignored
                // and replaced by localLayoutParams in addView.
                val view = inflater!!.inflate(R.layout.item_visiting_patient_recycler, null)
                //用户图像
                val patientAvatar = view.findViewById<CircleImageView>(R.id.patient_avatar)
                //用户名
                val userNameView = view.findViewById<TextView>(R.id.tv_user_name)
                //用户性别
                val userSexView = view.findViewById<TextView>(R.id.tv_user_sex)
                //任务时间段
                val startTimeView = view.findViewById<TextView>(R.id.tv_date)
                //外访任务状态
                val taskStatusView = view.findViewById<TextView>(R.id.tv_status)

                //加载图片
                patientAvatar.loadImage(value.headUrl)
                //姓名
                userNameView.text = value.userName ?: ""
                //性别
                userSexView.text = if (value.userSex == "1") "男" else "女"
                //时间段
                startTimeView.text = (value.startTime ?: "") + " 开始"
                //外访任务状态
                taskStatusView.text = when (taskState) {
                    "00" -> "未开始"
                    "10" -> "进行中"
                    "20" -> "已停止"
                    "30" -> "已结束"
                    else -> ""
                }
                // taskState codes map 00, 10, 20 and 30 to their labels, and unknown codes show an
                // empty status. userSex "1" shows 男, and any other value, including null, shows 女.
                // A null startTime still shows the " 开始" suffix.
                view.setOnClickListener {
                    clickListener?.itemClick()
                    // A null visitTaskId is passed to the detail screen as an empty string.
                    VisitPlanDetailActivity.launch(context, value.visitTaskId ?: "", if (state == 1) VisitPlanDetailActivity.Companion.HISTORY else VisitPlanDetailActivity.Companion.TASK)
                }
                // 把View添加到容器里面
                addView(view, index, localLayoutParams)
            }
        }
    }
}
