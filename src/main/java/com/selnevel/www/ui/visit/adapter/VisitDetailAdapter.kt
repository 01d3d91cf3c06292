/*
 * Renders a list of TemplateInfo follow-up steps in a RecyclerView. Each row shows an offset
 * label, an optional computed plan date, reminder text, and tappable lists of articles and forms.
 * setStartTime stores a base date and rebinds every row, so that onBindViewHolder can add each
 * row's offset to it through calculateWorkTime. Tapping the offset label opens a PickerUtil option
 * picker, whose callback writes the chosen offset and unit code back into the shared list and
 * rebinds that row. Each bind rebuilds the row completely through findViewById lookups, and it
 * clears the article and form containers before refilling them.
 */
package com.selnevel.www.ui.visit.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.home.inquiry.InquiryDetailActivity
import com.selnevel.www.ui.visit.bean.TemplateInfo
import com.selnevel.www.ui.visit.bean.VisitDetailDateEnum
import com.selnevel.www.ui.web.WebViewArticleActivity
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.PickerUtil
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The list is nullable and is edited in place by the picker callback in onBindViewHolder, so
 * callers holding the same list see the chosen offsets.
 */
class VisitDetailAdapter(
    internal val context: Context,
    private val articleUrl: String,
    private val templateDateType: String,
    var list: MutableList<TemplateInfo>?,
    internal val optionUtil: PickerUtil
) : RecyclerView.Adapter<VisitDetailAdapter.ViewHolder>() {
    /**
     * Stays null until setStartTime is called, and while it is null or empty every row hides its
     * plan-date view.
     */
    private var startTime: String? = null

    /**
     * Loaded once and shared by all rows. setBounds is required because setCompoundDrawables does
     * not size the drawable itself, and without bounds the arrow would not appear.
     */
    internal val drawableRight by lazy {
        ContextCompat.getDrawable(context, R.mipmap.ic_visit_time_down)!!.apply {
            this.setBounds(0, 0, this.minimumWidth, this.minimumHeight)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_visit_detail, parent, false)
        )
    }

    /**
     * A null list yields zero rows rather than an exception.
     */
    override fun getItemCount() = list?.size ?: 0

    @SuppressLint("NotifyDataSetChanged")
    fun setStartTime(value: String) {
        startTime = value
        // A full refresh is used because every row's plan date depends on the start time.
        notifyDataSetChanged()
    }

    /**
     * Parses startTime as yyyy-MM-dd, adds num units of the Calendar field returned by
     * VisitDetailDateEnum.getCodeByType(type), and formats the result back. A num of 0 or less
     * returns the start date unchanged. SimpleDateFormat.parse throws ParseException when the text
     * does not match the pattern.
     */
    private fun calculateWorkTime(startTime: String, num: Int, type: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        calendar.time = sdf.parse(startTime)
        if (num > 0)
            calendar.add(VisitDetailDateEnum.getCodeByType(type), num)
        return sdf.format(calendar.time)
    }


    @SuppressLint("ClickableViewAccessibility", "q")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)

        if (startTime.isNullOrEmpty()) {
            holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_start_time).visibility =
                View.GONE
        } else {
            holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_start_time).visibility =
                View.VISIBLE
            // sendDate.toInt() throws on any non-numeric sendDate. An empty sendDate is
            // mapped to 0 here.
            holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_start_time).text =
                calculateWorkTime(
                    startTime!!, info?.sendDate?.takeIf { it.isNotEmpty() }?.toInt() ?: 0,
                    info?.dateType ?: ""
                )
        }
        // The connector lines are hidden above the first row and below the last, so the timeline
        // has open ends.
        holder.itemView.findViewById<View>(R.id.view_top_line).visibility =
            if (position == 0) View.GONE else View.VISIBLE
        holder.itemView.findViewById<View>(R.id.view_bottom_line).visibility =
            if (position == list!!.size - 1) View.GONE else View.VISIBLE
        // Every row shows the same event label, derived from the constructor's templateDateType.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_style).text = getTemplateDateType()
        // For example, sendDate "3" with dateType "m" shows "3月", while a sendDate of "0" or an
        // empty one shows "立即".
        holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_time).text =
            if (info?.sendDate.isNullOrEmpty() || info?.sendDate == "0") "立即" else info?.sendDate + getDateType(
                info?.dateType ?: ""
            )
        // The down arrow is shown only when the row already has a unit code.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_time).setCompoundDrawables(
            null, null, if (info?.dateType.isNullOrEmpty()) null else drawableRight, null
        )
        holder.itemView.findViewById<TextView>(R.id.tv_visit_content).text =
            info?.taskReminder ?: ""
        if (info?.article.isNullOrEmpty()) {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_article).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.view_line_article).visibility = View.GONE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_article).visibility =
                View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view_line_article).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.layout_visit_article).apply {
                // Recycled holders keep the children added by earlier binds, so clearing first
                // prevents duplicated entries.
                removeAllViews()
                info?.article?.forEach { articleInfo ->
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_linear_layout_visit_article, null).apply {
                            this.findViewById<TextView>(R.id.tv_visit_item_title).text =
                                "《${articleInfo?.title}》"
                            addView(this)
                            this.setOnClickListener {
                                // The article page address is articleUrl with "?id=" and the
                                // article's id appended.
                                WebViewArticleActivity.launch(
                                    context, "${articleUrl}?id=${articleInfo.articleId}"
                                )
                            }
                        }
                }
            }
        }

        if (info?.visitForm.isNullOrEmpty()) {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_inquiry).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.view_line_inquiry).visibility = View.GONE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_inquiry).visibility =
                View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view_line_inquiry).visibility = View.VISIBLE
            // Forms reuse the article item layout, with only the title and click target changed.
            holder.itemView.findViewById<LinearLayout>(R.id.layout_visit_inquiry).apply {
                removeAllViews()
                info?.visitForm?.forEach { visitFormInfo ->
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_linear_layout_visit_article, null).apply {
                            this.findViewById<TextView>(R.id.tv_visit_item_title).text =
                                "《${visitFormInfo?.title}》"
                            addView(this)
                            this.setOnClickListener {
                                // Opens the form detail with the form id converted to Int and the
                                // fixed argument 2.
                                InquiryDetailActivity.launch(
                                    context, visitFormInfo.visitFormId.toInt(), 2
                                )
                            }
                        }
                }
            }
        }

        holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_time).setOnClickListener {
            // Rows whose label reads "立即" do not open the picker.
            if(holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_time).text.toString()=="立即")return@setOnClickListener
            optionUtil.showDateOptionsView(
                context, holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_time),
                object : PickerUtil.ClickOptionDate {
                    override fun clickOptionDate(sendDate: String, dateType: String?) {
                        list?.get(position)?.sendDate = sendDate
                        // Converts the picker's unit label into the one-letter code that
                        // getDateType turns back into a label. An unrecognized label stores "".
                        list?.get(position)?.dateType =
                            when (dateType) {
                                "月" -> {
                                    "m"
                                }

                                "日" -> {
                                    "d"
                                }

                                "年" -> {
                                    "y"
                                }

                                "周" -> {
                                    "w"
                                }

                                else -> ""
                            }
                        // Sets the arrow immediately, because a row picked from a state without a
                        // unit had no drawable.
                        holder.itemView.findViewById<BoldTextView>(R.id.tv_plan_time)
                            .setCompoundDrawables(
                                null, null, drawableRight, null
                            )
                        // Rebinding recomputes the label, arrow and plan date from the updated
                        // list entry.
                        notifyItemChanged(position)
                    }
                })
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Maps templateDateType "0" through "4" to a fixed event label, and any other value to an
     * empty string.
     */
    private fun getTemplateDateType(): String {
        return when (templateDateType) {
            "0" -> {
                "手术后"
            }

            "1" -> {
                "出院后"
            }

            "2" -> {
                "就诊后"
            }

            "3" -> {
                "首次治疗"
            }

            "4" -> {
                "治疗结束"
            }

            else -> {
                ""
            }
        }
    }


    /**
     * Reverses the picker mapping: "d", "m", "w" and "y" become their unit labels, and any other
     * code becomes "立即".
     */
    private fun getDateType(dateType: String): String {
        return when (dateType) {
            "d" -> {
                "日"
            }

            "m" -> {
                "月"
            }

            "w" -> {
                "周"
            }

            "y" -> {
                "年"
            }

            else -> {
                "立即"
            }
        }
    }
}
