/*
 * Vertical container that rebuilds its children from a list of OrdMobileTcmDto. Callers store the
 * list with setList and then call notifyDataSetChanged, which clears the existing children and
 * inflates one row per entry, in list order.
 */
package com.selnevel.www.widget.advise

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto

class AdviseTcmView : LinearLayout {

    interface ItemClickView {
        fun itemClick(view: View, target: String)

    }

    private var inflater: LayoutInflater? = null
    private var mDatas: List<OrdMobileTcmDto>? = null
    private lateinit var clickListener: ItemClickView

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Every constructor ends here, so the orientation and the inflater are set before
     * notifyDataSetChanged dereferences the inflater with !!.
     */
    private fun init() {
        orientation = VERTICAL
        inflater = LayoutInflater.from(context)
    }

    /**
     * Only stores the reference; nothing is redrawn until notifyDataSetChanged runs.
     */
    fun setList(list: List<OrdMobileTcmDto>?) {
        this.mDatas = list
    }

    fun setClickListener(clickListener: ItemClickView) {
        this.clickListener = clickListener
    }

    fun notifyDataSetChanged() {
        removeAllViews()
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Inflating with a null root gives the row no parent layout params, so the shared
        // MATCH_PARENT/WRAP_CONTENT params are passed to addView. A null list leaves the container
        // empty.
        mDatas?.forEachIndexed { index, adjustMedicDto ->
            val itemView =
                inflater!!.inflate(
                    R.layout.item_layout_wcm_recycler,
                    null
                )
            addView(itemView, index, layoutParams)
        }
    }
}
