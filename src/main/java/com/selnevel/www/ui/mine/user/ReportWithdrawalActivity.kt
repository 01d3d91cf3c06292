/*
 * Fetches the list of supported banks and shows it in a RecyclerView, padding the list with blank
 * entries before the adapter is built. A failed request shows its error in a CustomToast. launch
 * opens this screen for a result under the bank-list request code defined on BindCardActivity.
 */
package com.selnevel.www.ui.mine.user

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.adapter.ReportWithdrawalAdapter
import com.selnevel.www.ui.mine.bean.ReportWithdrawalBean
import com.selnevel.www.widget.CustomToast

import com.selnevel.www.http.rx.subscribeOnMain

class ReportWithdrawalActivity : BaseUiActivity() {

    private var mAdapter: ReportWithdrawalAdapter? = null

    override fun attachChildLayoutRes(): Int =R.layout.activity_report_withdrawl

    override fun getToolbarTitle(): String = "支持银行列表"

    override fun getToolbarTitleColor(): Int =R.color.color_323232

    override fun getToolbarBackIcon(): Int =R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int =R.color.white

    override fun initView() {
    }

    override fun initData() {
        ApiManager.getApiService().bankList()
            .subscribeOnMain(this, true, {
                // Copies the response into a new mutable list so blanks can be appended; a null
                // data field becomes an empty list.
                val list = ArrayList(it.data ?: ArrayList())
                // Pad the list with empty entries so the grid rows are filled
                val num = 4 - list.size % 4
                for (i in 1..num) {
                    list.add(ReportWithdrawalBean("", ""))
                }
                initAdapter(list)
            }) {
                CustomToast(this, it).show()
            }
    }

    private fun initAdapter(list: List<ReportWithdrawalBean>) {
        // The click callback is empty, so tapping an entry triggers nothing from this screen.
        mAdapter = ReportWithdrawalAdapter(this, list) {
        }
        findViewById<RecyclerView>(R.id.recycler_bank_name).adapter = mAdapter
    }

    companion object {
        fun launch(context: Activity) {
            val intent = Intent(context, ReportWithdrawalActivity::class.java)
            // The caller gets the result back under BindCardActivity.REQUEST_BANK_LIST_CODE.
            context.startActivityForResult(
                intent,
                BindCardActivity.REQUEST_BANK_LIST_CODE
            )
        }
    }
}
