/*
 * Shows a vertical stack of cards, one per element of an untyped list, and picks each card's
 * RecyclerView adapter from the element's runtime class. Callers pass the list with setList and
 * then call notifyDataSetChanged, which removes all children and inflates them again. Drug, check,
 * project and inspect result types each get their own adapter, and any other type gets an empty
 * drug adapter. The divider line is shown only on check cards.
 */
package com.selnevel.www.widget.advise

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.adapter.AdviseCheckAdapter
import com.selnevel.www.ui.prescription.adapter.AdviseInspectAdapter
import com.selnevel.www.ui.prescription.adapter.NewAdviseTreatAdapter
import com.selnevel.www.ui.prescription.adapter.NewAdviseWmAdapter
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto

class NewAdviseView : LinearLayout {
    /**
     * Untyped so that one list can mix the four result DTO types.
     */
    private var mDatas: List<*>? = null

    private var inflater: LayoutInflater? = null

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
        mDatas = list
    }

    fun notifyDataSetChanged() {
        removeAllViews()
        // No margins are set, so the cards sit directly against each other.
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        mDatas?.forEachIndexed { i, any ->
            val view: View = inflater!!.inflate(
                R.layout.item_cases_layout_recycler, null
            )
            val recycler_advise = view.findViewById<RecyclerView>(R.id.recycler_advise)
            val layout_line = view.findViewById<View>(R.id.layout_line)
            val adapter = getAdapter(any!!)
            recycler_advise.adapter = adapter
            // Uses the same runtime type test as getAdapter, so only OrdCheckResDto cards get the
            // divider.
            layout_line.visibility = if (any is OrdCheckResDto) View.VISIBLE else View.GONE
            addView(view, i, params)
        }
    }

    /**
     * Example: an OrdProjectResDto gets NewAdviseTreatAdapter over its projectList, while an
     * unknown element such as a String falls to the else branch and shows a card with no rows
     * rather than failing.
     */
    private fun getAdapter(any: Any): RecyclerView.Adapter<*> {
        return when (any) {
            is OrdMobileWmDto -> {
                NewAdviseWmAdapter(context, any.wmList)
            }
            is OrdCheckResDto -> {
                AdviseCheckAdapter(context, any.checkList)
            }
            is OrdProjectResDto -> {
                NewAdviseTreatAdapter(context, any.projectList)
            }
            is OrdInspectResDto -> {
                AdviseInspectAdapter(context, any.inspectList)
            }
            else -> {
                NewAdviseWmAdapter(context, arrayListOf())
            }
        }
    }
}
