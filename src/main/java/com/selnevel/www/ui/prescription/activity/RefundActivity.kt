/*
 * Lets the user pick a refund reason for an inquiry order and submit it. launch puts the order id
 * in the intent, and it is read lazily later. initView fills a list of fixed reasons whose click
 * handler records the chosen text and view. The submit listener checks that choice, sends it to
 * the server, then posts two events and closes the screen.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.http.rx.subscribeOnMain

class RefundActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context, inquiryOrdId: String) {
            context.startActivity(
                Intent(context, RefundActivity::class.java)
                    .putExtra("inquiryOrdId", inquiryOrdId)
            )
        }
    }

    /**
     * Read on first access, which happens only inside the submit request.
     */
    private val inquiryOrdId: String by lazy {
        intent.getStringExtra("inquiryOrdId")
    }

    /**
     * The reason cell currently highlighted, kept so the next click can clear it; selectStr holds
     * its text, or the typed text after submit.
     */
    private var selectView: View? = null
    private var selectStr: String? = null
    override fun attachChildLayoutRes() = R.layout.activity_refund

    override fun initView() {
        // Marks the submit button selected from the start, giving it that state's look whether or
        // not a reason is chosen.
        findViewById<TextView>(R.id.btn_submit).isSelected = true
        findViewById<RecyclerView>(R.id.recycler_refund_reason).adapter =
            object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    return ViewHolder(
                        LayoutInflater.from(this@RefundActivity)
                            .inflate(R.layout.item_refund_reason, parent, false)
                    )
                }

                override fun getItemCount(): Int {
                    return getList().size
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val s = getList()[position]
                    holder.itemView.findViewById<TextView>(R.id.tv_reason).apply {
                        text = s
                    }
                    holder.itemView.setOnClickListener {
                        // Single choice: the earlier highlighted cell is unselected before the new
                        // one is stored and selected.
                        selectView?.let { it.isSelected = false }
                        selectStr = s
                        selectView = holder.itemView.findViewById(R.id.tv_reason)
                        holder.itemView.findViewById<TextView>(R.id.tv_reason).isSelected = true
                        // Only the last entry, the free-text option, shows the text box; with six
                        // entries, tapping position 5 shows it and tapping 0 to 4 hides it.
                        if (position == getList().size - 1) {
                            findViewById<EditText>(R.id.edt_refund_reason).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<EditText>(R.id.edt_refund_reason).visibility = View.GONE
                        }
                    }
                }
            }
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            if (selectStr == null) {
                CustomToast(this, "请选择退款原因").show()
                return@setOnClickListener
            }
            // When the box is visible its trimmed text replaces the chosen label, so the last
            // option's label itself is never sent.
            if (findViewById<EditText>(R.id.edt_refund_reason).visibility == View.VISIBLE) {
                selectStr =
                    findViewById<EditText>(R.id.edt_refund_reason).text.toString().trim()
            }
            // Catches an empty or whitespace-only typed reason; the fixed labels are never empty.
            if (selectStr!!.isEmpty()) {
                CustomToast(this, "请填写退款原因").show()
                return@setOnClickListener
            }
            // On success both events are posted so other screens can react before this one
            // finishes; on error the message given to onError is shown as a toast.
            ApiManager.apiService.refundOrdInquiry(inquiryOrdId, selectStr!!).subscribeOnMain(this, false, {
                CustomToast(this, "提交成功").show()
                LiveEventBus.get().with("refund_finish").postValue("")
                LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
                finish()
            }, onError = {
                CustomToast(this, it).show()
            })
        }
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarTitle(): String {
        return "退款"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Builds a new list on each call; the item count, binding and last-position check all rely on
     * this order, with the free-text option last.
     */
    fun getList(): MutableList<String> {
        return arrayListOf(
            "新冠十大症状不能接诊",
            "不对症",
            "无法开具患者指定药品",
            "患者购药需求超量",
            "病情信息不足，无法确诊",
            "其他原因"
        )
    }
}
