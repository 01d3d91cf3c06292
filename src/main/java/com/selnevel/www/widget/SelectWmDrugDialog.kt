/*
 * A bottom-anchored dialog that searches drugs by generic name for one hospital and lets the user
 * pick one result. getSearchData clears the last pick, calls the searchProd API and shows either
 * the result list or a hint. The first non-empty result builds a horizontal adapter, and later
 * results swap its list. Tapping a row stores that item and sets its doseUnit, and setCommit hands
 * the stored item to a caller.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.bean.UnitBean
import com.selnevel.www.ui.prescription.adapter.ChineseMedicineSearchAdapter
import com.selnevel.www.ui.prescription.bean.ChineseMedicineList
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.http.rx.subscribeOnMain

class SelectWmDrugDialog(context: Context,private val hospitalId: String?) :
    Dialog(context, R.style.ActionSheetDialogStyle) {
    private lateinit var mContentView: View

    private var mSearchAdapter: ChineseMedicineSearchAdapter? = null
    /**
     * Holds the row the user last tapped, and stays null after each search until a row is tapped.
     */
    private var mWmDrugData: ChineseMedicineList? = null

    private lateinit var mRecyclerSearch: RecyclerView
    private lateinit var mRecyclerSearchHint: TextView
    private lateinit var mLayoutContent: View
    private var mContext: Context? = null

    init {
        mContext = context

        init(context)
    }

    private fun init(context: Context) {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        mContentView =
            LayoutInflater.from(context).inflate(R.layout.layout_chinese_medicine_search, null, false)
        mRecyclerSearch = mContentView.findViewById(R.id.recycler_search)
        mRecyclerSearchHint = mContentView.findViewById(R.id.recycler_search_hint)
        mLayoutContent = mContentView.findViewById(R.id.layout_content)
        // Returning true consumes back-key events, while every other key returns false and is
        // handled as usual.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
        setContentView(mContentView)
        val dialogWindow: Window = window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes

        // -1 is MATCH_PARENT, so the bottom-gravity window spans the full width, and y = 0 keeps
        // it flush with the bottom edge.
        lp.width = -1
        lp.y = 0
        dialogWindow.attributes = lp

    }

    /**
     * Each call replaces any earlier show listener. The view must carry
     * ConstraintLayout.LayoutParams, or the cast throws ClassCastException when the dialog shows.
     */
    fun setOnShowListener(view: View) {
        this.setOnShowListener {
            val params: ConstraintLayout.LayoutParams =
                view.getLayoutParams() as ConstraintLayout.LayoutParams
            params.height = 600
            view.setLayoutParams(params)
        }
    }

    fun setOnDismissListener(view: View) {
        this.setOnDismissListener {
            val params: ConstraintLayout.LayoutParams =
                view.getLayoutParams() as ConstraintLayout.LayoutParams
            // Shrinks the view to 1 pixel when the dialog closes, reversing the 600-pixel height
            // set on show.
            params.height = 1
            view.setLayoutParams(params)
        }
    }

    /**
     * The callback runs right away, not on a click, and gets whatever mWmDrugData holds at that
     * moment.
     */
    fun setCommit(onClickListener: (ChineseMedicineList?) -> Unit) {
        onClickListener.invoke(mWmDrugData)
    }

    fun getSearchData(prodName: String) {
        // Cleared first so that a pick from an earlier search is never passed to setCommit.
        mWmDrugData = null

        val map = hashMapOf<String, Any>()
        map["genericName"] = prodName
        // A null hospitalId is sent as an empty string.
        map["hospitalId"] = hospitalId ?: ""
        map["type"] = 2
        ApiManager.getApiService().searchProd(map).subscribeOnMain(mContext!!, false,{
            // Null or empty data shows the hint and hides the list, and the adapter keeps its old
            // rows.
            if (it.data.isNullOrEmpty()) {
                mRecyclerSearchHint.visibility = View.VISIBLE
                mRecyclerSearch.visibility = View.GONE
            } else {
                mRecyclerSearch.visibility = View.VISIBLE
                mRecyclerSearchHint.visibility = View.GONE
                initSearchAdapter(it.data!!)
            }
        }){
            CustomToast(mContext!!,it).show()
        }

    }

    private fun initSearchAdapter(list: List<ChineseMedicineList>) {
        if (mSearchAdapter == null) {
            mSearchAdapter = ChineseMedicineSearchAdapter(mContext, list) {
                mWmDrugData = it
                // An item with isSplit "1" takes splitUnit as its doseUnit, and any other value,
                // null included, takes prodUnit.
                mWmDrugData?.doseUnit =
                    if (it.isSplit == "1") it.splitUnit else it.prodUnit
                //单位
            }
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            mRecyclerSearch.layoutManager = linearLayoutManager
            // The divider is added only when the adapter is first built, so later searches do not
            // stack more dividers.
            mRecyclerSearch.addItemDecoration(
                SimpleDividerItemDecoration(
                    mContext
                )
            )
            mRecyclerSearch.adapter = mSearchAdapter

        } else {
            // Reuses the adapter by swapping its list and redrawing every row.
            mSearchAdapter!!.list = list
            mSearchAdapter!!.notifyDataSetChanged()
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        this.dismiss()

    }

    /**
     * Returns two entries, splitUnit first and prodUnit second, and each label falls back to an
     * empty string when the lookup gives null.
     */
    private fun unitData(bean: ChineseMedicineList): MutableList<UnitBean> {
        return mutableListOf(
            UnitBean(bean.splitUnit, ProdUnitDataUtil.getTcmProdUnit(bean.splitUnit) ?: ""),
            UnitBean(bean.prodUnit, ProdUnitDataUtil.getTcmProdUnit(bean.prodUnit) ?: "")
        )
    }

}
