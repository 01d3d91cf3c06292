/*
 * Renders a visit plan as a RecyclerView list: a header row with the patient name and plan start
 * time, then one row per MobileVisitDetail in list. getItemViewType picks the row kind by
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it,
 * shifting the position down by one to index list. Each task row sets its status badge, date,
 * schedule label and reminder. It then rebuilds child rows for linked articles and forms, whose
 * clicks open web pages built from articleUrl or answerFormUrl. Two private mappers turn code
 * strings into the schedule label text.
 */
package com.selnevel.www.ui.visit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.visit.bean.MobileVisitDetail
import com.selnevel.www.ui.web.WebViewArticleActivity
import com.selnevel.www.ui.web.WebViewInquiryActivity
import com.selnevel.www.widget.BoldTextView

import java.text.SimpleDateFormat
import java.util.Date

/**
 * list is a public var that counts and bindings read at call time, so a new value only shows after
 * the adapter is notified of the change.
 */
class VisitTaskDetailAdapter(private val context: Context, private val articleUrl: String, private val answerFormUrl: String, private val userName: String, private val startTime: String, var list: List<MobileVisitDetail>?) : RecyclerView.Adapter<VisitTaskDetailAdapter.ViewHolder>() {

    // The first row is the header; every following row is one visit task.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) ItemType.HEAD else ItemType.CONTENT
    }

    /**
     * Both branches wrap the view in the same empty ViewHolder, and binding looks up children by
     * id rather than caching them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ItemType.HEAD) {
            val taskBodyView = LayoutInflater.from(context).inflate(R.layout.layout_visit_plan_detail_head, parent, false)
            ViewHolder(taskBodyView)
        } else {
            val taskBodyView = LayoutInflater.from(context).inflate(R.layout.item_visit_task_detail, parent, false)
            ViewHolder(taskBodyView)
        }
    }

    /**
     * One extra row is added for the header, so a null list still shows the header alone; three
     * tasks give a count of 4.
     */
    override fun getItemCount(): Int {
        return if (list == null) 1 else list!!.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val typeTask: Int = getItemViewType(position)
        if (typeTask == ItemType.HEAD) {
            holder.itemView.findViewById<BoldTextView>(R.id.tv_patient_name).text = userName
            holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_start_time).text = startTime
        } else if (typeTask == ItemType.CONTENT) {
            // Position 1 maps to index 0 because row 0 is the header.
            val detail = list?.get(position - 1)
            // The first task hides its top connector line and the last hides its bottom one; with
            // 3 tasks, position 3 equals list size, so only that row's bottom line is hidden.
            holder.itemView.findViewById<View>(R.id.view_top_line).visibility = if (position == 1) View.GONE else View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view_bottom_line).visibility = if (position == list!!.size) View.GONE else View.VISIBLE
            // State "4" swaps the status text for the end icon; other states show the text, and
            // codes outside "0"–"3" get an empty label.
            holder.itemView.findViewById<ImageView>(R.id.view_task_end).visibility = if (detail?.detailState == "4") View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_task_status).visibility = if (detail?.detailState == "4") View.GONE else View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_task_status).text = when (detail?.detailState) {
                "0" -> "未开始"
                "1" -> "进行中"
                "2" -> "已作废"
                "3" -> "已过期"
                else -> ""
            }
            // Only state "1" gets the highlighted background and text color; every other state
            // shares the waiting style.
            holder.itemView.findViewById<TextView>(R.id.tv_task_status).background = ContextCompat.getDrawable(context, if (detail?.detailState == "1") R.drawable.bg_visit_task_ing else R.drawable.bg_visit_task_wait_start)
            holder.itemView.findViewById<TextView>(R.id.tv_task_status).setTextColor(ContextCompat.getColor(context, if (detail?.detailState == "1") R.color.color_00ACB3 else R.color.color_939393))
            // workTime is read as epoch milliseconds; null falls back to 0, which formats as the
            // day of the epoch instant in the device time zone.
            holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_start_time).text = SimpleDateFormat("yyyy-MM-dd").format(Date(detail?.workTime ?: 0))
            // The label is the template prefix plus either the immediate text, when sendDate is
            // null, empty or "0", or sendDate followed by its unit; templateDateType "1", sendDate
            // "3" and dateType "w" give the discharge prefix, then 3, then the week unit.
            holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_style).text = getTemplateDateType(detail?.templateDateType ?: "") + if (detail?.sendDate.isNullOrEmpty() || detail?.sendDate == "0") "立即" else "${detail?.sendDate}${getDateType(detail?.dateType ?: "")}"
            holder.itemView.findViewById<TextView>(R.id.tv_visit_content).text = detail?.taskReminder ?: ""
            val dataArticle = detail?.article
            if (dataArticle.isNullOrEmpty()) {
                holder.itemView.findViewById<LinearLayout>(R.id.layout_article).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.view_line_article).visibility = View.GONE
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.layout_article).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.view_line_article).visibility = View.VISIBLE
                val layoutArticle = holder.itemView.findViewById<LinearLayout>(R.id.layout_visit_article)
                // Recycled holders keep the article rows from an earlier bind, so clearing first
                // stops them piling up.
                layoutArticle.removeAllViews()
                for (articleInfo in dataArticle) {
                    val v = LayoutInflater.from(context).inflate(R.layout.item_linear_layout_visit_article, null)
                    v.findViewById<TextView>(R.id.tv_visit_item_title).text = "《${articleInfo?.title}》"
                    layoutArticle.addView(v)
                    v.setOnClickListener {
                        // The article id is passed as an id query parameter appended to
                        // articleUrl.
                        WebViewArticleActivity.launch(context, "$articleUrl?id=${articleInfo.articleId}")
                    }
                }
            }
            val dataInquiry = detail?.visitForm
            if (dataInquiry.isNullOrEmpty()) {
                holder.itemView.findViewById<LinearLayout>(R.id.layout_inquiry).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.view_line_inquiry).visibility = View.GONE
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.layout_inquiry).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.view_line_inquiry).visibility = View.VISIBLE
                val layoutInquiry = holder.itemView.findViewById<LinearLayout>(R.id.layout_visit_inquiry)
                // Cleared for the same reason as the article rows above.
                layoutInquiry.removeAllViews()
                for (visitFormInfo in dataInquiry) {
                    val v = LayoutInflater.from(context).inflate(R.layout.item_linear_layout_visit_article, null)
                    v.findViewById<TextView>(R.id.tv_visit_item_title).text = "《${visitFormInfo?.title}》"
                    layoutInquiry.addView(v)
                    v.setOnClickListener {
                        // Unlike articles, the answer id is appended straight onto answerFormUrl
                        // with no separator, so that URL must already end where the id belongs.
                        WebViewInquiryActivity.launch(context, answerFormUrl + visitFormInfo.visitAnswerId)
                    }
                }
            }
        }
    }

    /**
     * Maps the template code to the prefix naming the event the schedule counts from; unknown
     * codes give an empty prefix.
     */
    private fun getTemplateDateType(tpye: String): String {
        return when (tpye) {
            "0" -> "手术后"
            "1" -> "出院后"
            "2" -> "就诊后"
            "3" -> "首次治疗"
            "4" -> "治疗结束"
            else -> ""
        }
    }

    /**
     * Maps a unit letter to its suffix; an unknown letter yields the same immediate text used when
     * no sendDate is set.
     */
    private fun getDateType(tpye: String): String {
        return when (tpye) {
            "y" -> "年"
            "m" -> "月"
            "w" -> "周"
            "d" -> "日"
            else -> "立即"
        }
    }

    /**
     * getItemViewType, onCreateViewHolder and onBindViewHolder all compare against these values,
     * so the two must stay distinct.
     */
    object ItemType {
        val HEAD = 0
        val CONTENT = 1
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
