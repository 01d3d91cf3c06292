/*
 * Vertical container that renders one card per entry from an untyped list, where an entry may be a
 * check, project or inspect result DTO. Callers set the list, optionally the close flag and a
 * listener, then call notifyDataSetChanged. That call clears the children and builds each card: an
 * empty-placeholder or content state, a type-specific RecyclerView adapter, a totals line, the
 * source hospital name and a section title. The private getters dispatch on each entry's runtime
 * type, so a card's contents depend on its DTO class. Delete and edit taps go back through
 * ItemClickView with the entry and, for edit, its index.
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
import com.selnevel.www.ui.prescription.adapter.AdviseCheckAdapter
import com.selnevel.www.ui.prescription.adapter.AdviseInspectAdapter
import com.selnevel.www.ui.prescription.adapter.AdviseTreatAdapter
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.ProgressLayout

class AdviseView : LinearLayout {

    interface ItemClickView {
        fun deleteClick(bean: Any?)
        fun editClick(bean: Any?, pos: Int)

    }

    private var inflater: LayoutInflater? = null
    private var mDatas: List<*>? = null
    /**
     * Defaults to "0", which hides the delete and edit buttons on every card until setExtraData
     * supplies another value.
     */
    private var isCloseInquiryOrd: String = "0"
    /**
     * Nullable, so cards built while no listener is set simply ignore taps.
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

    fun setList(list: List<*>?) {
        this.mDatas = list
    }

    /**
     * Takes effect only on the next notifyDataSetChanged, because button visibility is decided
     * while the cards are built.
     */
    fun setExtraData(isCloseInquiryOrd: String) {
        this.isCloseInquiryOrd = isCloseInquiryOrd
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
        // A 12dp top margin separates consecutive cards; one params object is shared by every
        // child added in this pass.
        layoutParams.setMargins(
            ScreenUtil.dip2px(context, 0f),
            ScreenUtil.dip2px(context, 12f),
            ScreenUtil.dip2px(context, 0f),
            ScreenUtil.dip2px(context, 0f)
        )
        mDatas?.forEachIndexed { index, adviseDto ->
            val itemView =
                inflater!!.inflate(
                    R.layout.item_layout_dt_recycler,
                    null
                )
            val mProgressLayout = itemView.findViewById<ProgressLayout>(R.id.progress_layout)
            mProgressLayout.setEmptyViewRes(R.layout.empty_dat_drug)
            // Entries of any other type fall through to an empty list, which shows the generic
            // placeholder label.
            val isCheck = adviseDto is OrdCheckResDto
            val list = if (isCheck) {
                val bean = adviseDto as OrdCheckResDto
                bean.checkList
            } else if (adviseDto is OrdProjectResDto) {
                val bean = adviseDto as OrdProjectResDto
                bean.projectList
            } else if (adviseDto is OrdInspectResDto) {
                val bean = adviseDto as OrdInspectResDto
                bean.inspectList
            } else {
                arrayListOf<Any>()
            }
            // An empty or null sub-list shows a placeholder whose label depends on the entry type.
            // Tapping it calls editClick with the entry and its index, the same as the edit
            // button.
            if (list == null || list.isEmpty()) {
                val text = if (isCheck) {
                    "添加检验"
                } else if (adviseDto is OrdProjectResDto) {
                    "添加治疗"
                } else if (adviseDto is OrdInspectResDto) {
                    "添加检查"
                } else {
                    "添加诊疗"
                }
                mProgressLayout.showEmpty(text, R.mipmap.nav_icon_back) {
                    clickListener?.editClick(adviseDto, index)
                }
            } else {
                mProgressLayout.showContent()
            }
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_advise)
            // A null element in the list throws here. A non-null entry of an unrecognised type
            // gets an empty check adapter.
            recyclerView.adapter = getAdapter(adviseDto!!)
            val totalCount = itemView.findViewById<TextView>(R.id.tv_total_price)
            totalCount.text = getTotalPrice(adviseDto)
            val prodSourceHosName = itemView.findViewById<TextView>(R.id.tv_prod_source_hos_name)
            prodSourceHosName.text = getProdSourceHosName(adviseDto)
            val dtName = itemView.findViewById<TextView>(R.id.tv_dt_name)
            dtName.text = getAdviseName(adviseDto)

            // Both buttons are hidden when the flag is "0" or the entry's type is "2" or "3". For
            // example, flag "1" with type "1" shows them, while flag "1" with type "3" hides them.
            itemView.findViewById<TextView>(R.id.btn_advise_delete_dt).visibility =
                if (isCloseInquiryOrd == "0" || getType(adviseDto) == "2" || getType(adviseDto) == "3") {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            itemView.findViewById<TextView>(R.id.btn_advise_edit_dt).visibility =
                if (isCloseInquiryOrd == "0" || getType(adviseDto) == "2" || getType(adviseDto) == "3") {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            itemView.findViewById<TextView>(R.id.btn_advise_delete_dt).setOnClickListener {
                clickListener?.deleteClick(adviseDto)
            }
            itemView.findViewById<TextView>(R.id.btn_advise_edit_dt).setOnClickListener {
                clickListener?.editClick(adviseDto, index)
            }
            // Passing index keeps the children in list order, since the container was just
            // cleared.
            addView(itemView, index, layoutParams)
        }
    }

    /**
     * Sums totalPrice over the entry's sub-list as an Int and formats it with DataUtlis.showPrice,
     * alongside the item count. For example, prices 150 and 250 give the count 2 and pass "400" to
     * showPrice. Any exception during summing or formatting is printed and turned into empty text,
     * so the card still builds.
     */
    private fun getTotalPrice(bean: Any?): SpannableStringBuilder {
        return try {
            if (bean is OrdCheckResDto) {
                var allTotalCount = 0
                bean.checkList?.forEach { drugsBean ->
                    allTotalCount += drugsBean.totalPrice
                }
                val text =
                    "共 " + bean.checkList!!.size + " 种，预估合计¥" + DataUtlis.showPrice(allTotalCount.toString())
                val ssb1 = SpannableStringBuilder(text)
                ssb1
            } else if (bean is OrdProjectResDto) {
                var allTotalCount = 0
                bean.projectList?.forEach { drugsBean ->
                    allTotalCount += drugsBean.totalPrice
                }
                val text =
                    "共 " + bean.projectList?.size + " 种，预估合计¥" + DataUtlis.showPrice(allTotalCount.toString())
                val ssb1 = SpannableStringBuilder(text)
                ssb1
            } else if (bean is OrdInspectResDto) {
                var allTotalCount = 0
                bean.inspectList?.forEach { drugsBean ->
                    allTotalCount += drugsBean.totalPrice
                }
                val text =
                    "共 " + bean.inspectList?.size + " 种，预估合计¥" + DataUtlis.showPrice(allTotalCount.toString())
                val ssb1 = SpannableStringBuilder(text)
                ssb1
            } else {
                val text =
                    ""
                val ssb1 = SpannableStringBuilder(text)
                ssb1
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val text =
                ""
            val ssb1 = SpannableStringBuilder(text)
            ssb1
        }
    }

    /**
     * Picks the adapter that matches the entry's type; unrecognised types get a check adapter over
     * an empty list, so every RecyclerView receives an adapter.
     */
    private fun getAdapter(bean: Any): RecyclerView.Adapter<*> {
        if (bean is OrdCheckResDto) {
            val checkList = (bean as OrdCheckResDto).checkList
            return AdviseCheckAdapter(context = context, list = checkList)
        } else if (bean is OrdProjectResDto) {
            val projectList = (bean as OrdProjectResDto).projectList
            return AdviseTreatAdapter(context = context, list = projectList)
        } else if (bean is OrdInspectResDto) {
            val inspectList = (bean as OrdInspectResDto).inspectList
            return AdviseInspectAdapter(context = context, list = inspectList)
        } else {
            return AdviseCheckAdapter(context = context, list = arrayListOf())
        }
    }

    /**
     * Null fields and unrecognised types both map to an empty string, so the TextView never
     * receives null.
     */
    private fun getProdSourceHosName(bean: Any?): String {
        return (if (bean is OrdMobileWmDto) {
            (bean as OrdMobileWmDto).prodSourceHosName
        } else if (bean is OrdCheckResDto) {
            (bean as OrdCheckResDto).prodSourceHosName
        } else if (bean is OrdProjectResDto) {
            (bean as OrdProjectResDto).prodSourceHosName
        } else if (bean is OrdInspectResDto) {
            (bean as OrdInspectResDto).prodSourceHosName
        } else {
            ""
        }) ?: ""
    }

    /**
     * A null entry gets the same title as a check entry; unrecognised non-null types get an empty
     * title.
     */
    private fun getAdviseName(bean: Any?): String {
        return if (bean == null || bean is OrdCheckResDto) {
            "检验"
        } else if (bean is OrdProjectResDto) {
            "治疗"
        } else if (bean is OrdInspectResDto) {
            "检查"
        } else {
            ""
        }
    }

    private fun getPrescriptionOrdId(bean: Any?): String {
        return (if (bean is OrdMobileWmDto) {
            (bean as OrdMobileWmDto).prescriptionOrdId
        } else if (bean is OrdCheckResDto) {
            (bean as OrdCheckResDto).prescriptionOrdId
        } else if (bean is OrdProjectResDto) {
            (bean as OrdProjectResDto).prescriptionOrdId
        } else if (bean is OrdInspectResDto) {
            (bean as OrdInspectResDto).prescriptionOrdId
        } else {
            ""
        }) ?: ""
    }

    /**
     * The result drives button visibility in notifyDataSetChanged. A null type or unrecognised
     * entry yields an empty string, which never matches "2" or "3".
     */
    private fun getType(bean: Any?): String {
        return (if (bean is OrdMobileWmDto) {
            (bean as OrdMobileWmDto).type
        } else if (bean is OrdCheckResDto) {
            (bean as OrdCheckResDto).type
        } else if (bean is OrdProjectResDto) {
            (bean as OrdProjectResDto).type
        } else if (bean is OrdInspectResDto) {
            (bean as OrdInspectResDto).type
        } else {
            ""
        }) ?: ""
    }
}
