/*
 * A row of 64dp rounded thumbnails built from a list of image URLs; tapping one opens
 * PictrueDetailActivity at that index. setList only stores the list. The row is rebuilt only when
 * notifyDataSetChanged is called, which clears it and adds one ImageView per URL.
 */
package com.selnevel.www.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.selnevel.www.extension.loadRoundImage
import com.selnevel.www.ui.mine.PictrueDetailActivity
import com.selnevel.www.utils.ScreenUtil

class HorizontalImageView : LinearLayout {
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }
    private var mDatas: List<String>? = null
    private fun init() {
        orientation = HORIZONTAL
    }

    fun setList(list: List<String>) {
        mDatas = list
    }

    fun notifyDataSetChanged() {
        removeAllViews()
        // Each thumbnail gets a 64dp square with 4dp left and right margins, and these params
        // replace the ones set in getImageView.
        val params = LayoutParams(ScreenUtil.dip2px(context, 64f), ScreenUtil.dip2px(context, 64f))
        params.setMargins(ScreenUtil.dip2px(context, 4f), 0, ScreenUtil.dip2px(context, 4f), 0)
        mDatas?.forEachIndexed { index, s ->
            addView(getImageView(s, index), index, params)
        }
    }

    private fun getImageView(url: String, index: Int): ImageView {
        val iv = ImageView(context)
        iv.layoutParams = LayoutParams(ScreenUtil.dip2px(context, 64f), ScreenUtil.dip2px(context, 64f))
        iv.loadRoundImage(url, ScreenUtil.dip2px(context, 2f))
        iv.setOnClickListener {
            // mDatas is read and copied at tap time, so after a setList without a rebuild, index
            // points into the new list.
            PictrueDetailActivity.launch(context, ArrayList(mDatas ?: ArrayList()), index)
        }
        return iv
    }
}
