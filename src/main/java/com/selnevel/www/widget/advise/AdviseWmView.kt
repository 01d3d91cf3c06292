/*
 * Shows a vertical stack of prescription cards, one per OrdMobileWmDto group, each built from an
 * inflated item layout instead of a single list. Callers set the groups, the close-inquiry flag
 * and the click listener, then call notifyDataSetChanged, which throws away every child and
 * rebuilds them; the setters by themselves redraw nothing. Each card holds a RecyclerView of the
 * group's drugs, a line with the drug count and summed price, the source hospital name, and use,
 * save and edit buttons. Those buttons report to ItemClickView with the group and its index.
 */
package com.selnevel.www.widget.advise

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.adapter.AdviseWmAdapter
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.ProgressLayout
import com.selnevel.www.widget.SimpleDividerItemDecoration

class AdviseWmView : LinearLayout {

    private var mDatas: List<OrdMobileWmDto>? = null
    /**
     * Read only while cards are built: "0" hides the edit controls on every card, and any other
     * value shows them unless the group's type is "2" or "3".
     */
    private var isCloseInquiryOrd = "0"
    private var inflater: LayoutInflater? = null
    /**
     * Read when a button is tapped, not when cards are built, so it can be set after
     * notifyDataSetChanged; while it is null, taps do nothing.
     */
    private var clickListener: ItemClickView? = null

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

    private fun init() {
        orientation = VERTICAL
        inflater = LayoutInflater.from(context)
    }

    fun setList(list: List<OrdMobileWmDto>?) {
        mDatas = list
    }

    fun setExtraData(isCloseInquiryOrd: String) {
        this.isCloseInquiryOrd = isCloseInquiryOrd
    }

    fun setClickListener(clickListener: ItemClickView) {
        this.clickListener = clickListener
    }

    /**
     * Rebuilds every card from the current fields, so a change made through setExtraData only
     * appears after this is called again.
     */
    fun notifyDataSetChanged() {
        removeAllViews()
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Only the 12dp top margin is non-zero, which spaces the cards apart; one params object is
        // shared by all children.
        params.setMargins(
            ScreenUtil.dip2px(context, 0f),
            ScreenUtil.dip2px(context, 12f),
            ScreenUtil.dip2px(
                context,
                0f
            ),
            ScreenUtil.dip2px(context, 0f)
        )

        mDatas?.forEachIndexed { position, bean ->
            val view: View =
                inflater?.inflate(R.layout.item_layout_recycler, null)!!
            val layout = view.findViewById<ProgressLayout>(R.id.layout_advise)
            layout.setEmptyViewRes(R.layout.empty_wm_drug)
            if (bean.wmList.isNullOrEmpty()) {
                // A null or empty wmList shows the empty layout, and tapping it acts like the edit
                // button for the same group and index.
                layout.showEmpty { clickListener?.editClick(bean, position) }
            } else {
                layout.showContent()
            }
            val recycler_advise = view.findViewById<RecyclerView>(R.id.recycler_advise)
            recycler_advise.addItemDecoration(SimpleDividerItemDecoration(context))
            recycler_advise.adapter = AdviseWmAdapter(context, bean.wmList)
            val tv_prescription_total = view.findViewById<TextView>(R.id.tv_prescription_total)
            tv_prescription_total.text = getTotalPrice(bean)
            val tv_prescription_provider = view.findViewById<TextView>(R.id.tv_prescription_source)
            tv_prescription_provider.text = getProdSourceHosName(bean)

            val layout_edit_template = view.findViewById<LinearLayout>(R.id.layout_edit_template)
            // Example: with the flag "1", a group of type "1" shows the edit controls, while type
            // "2" hides them; with the flag "0", every group hides them.
            layout_edit_template.visibility =
                if (isCloseInquiryOrd == "0" || getType(bean) == "2" || getType(bean) == "3") View.GONE else View.VISIBLE

            val btn_advise_edt = view.findViewById<TextView>(R.id.btn_advise_edt)
            btn_advise_edt.visibility =
                if (isCloseInquiryOrd == "0" || getType(bean) == "2" || getType(bean) == "3") View.GONE else View.VISIBLE
            view.findViewById<TextView>(R.id.btn_advise_use).setOnClickListener {
                // A null hospital id reaches the listener as an empty string.
                clickListener?.useClick(bean.prodSourceHosId ?: "", position)
            }
            view.findViewById<TextView>(R.id.btn_advise_save).setOnClickListener {
                clickListener?.saveClick(bean)
            }
            view.findViewById<TextView>(R.id.btn_advise_edt).setOnClickListener {
                clickListener?.editClick(bean, position)
            }
            // Children are added in list order after removeAllViews, so each index equals the
            // current child count.
            addView(view, position, params)
        }
    }

    /**
     * 得到合计
     */
    private fun getTotalPrice(`object`: Any): SpannableStringBuilder {
        // Sums the integer totalPrice of each drug; for example, 150 and 250 give "400" for
        // DataUtlis.showPrice. A null wmList throws on the !! call, is caught, and leaves the line
        // blank, while an empty list yields a count of 0.
        return try {
            if (`object` is OrdMobileWmDto) {
                var totalPrice = 0
                `object`.wmList!!.forEach {
                    totalPrice += it.totalPrice
                }
                SpannableStringBuilder("共" + `object`.wmList!!.size + "种药，" + "共 ¥" + DataUtlis.showPrice(totalPrice.toString()))
            } else SpannableStringBuilder("")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            SpannableStringBuilder("")
        }
    }

    /**
     * Gives an empty name for null, for a non-OrdMobileWmDto value, or for a null hospital name.
     */
    private fun getProdSourceHosName(`object`: Any?): String {
        var name = ""
        if (`object` == null) {
            return name
        }
        if (`object` is OrdMobileWmDto) {
            name = `object`.prodSourceHosName ?: ""
        }
        return name
    }

    /**
     * A null type from the DTO is passed through as null, and it never equals "2" or "3", so it
     * does not hide the edit controls.
     */
    private fun getType(`object`: Any): String? {
        var name: String? = ""
        if (`object` is OrdMobileWmDto) {
            name = `object`.type
        }
        return name
    }

    /**
     * Callbacks for the three card actions; pos is the card's index in the list given to setList.
     */
    interface ItemClickView {
        fun useClick(mProdSourceHosId: String, pos: Int)
        fun editClick(dto: OrdMobileWmDto?, pos: Int)
        fun saveClick(bean: OrdMobileWmDto?)
    }
}
