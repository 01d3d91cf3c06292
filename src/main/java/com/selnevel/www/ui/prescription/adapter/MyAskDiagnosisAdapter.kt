/*
 * Fills rows of the item_ask_diagnosis_recycler layout from a nullable list of MyAskDiagnosisBean.
 * Each row gets a title, an icon, a status label with its colour and stroke weight, and the
 * visibility of three buttons, all picked from buyType, payState and ordState. RecyclerView
 * inflates a row through onCreateViewHolder and fills it through onBindViewHolder. Every view
 * property is set again on each bind, so a recycled row never keeps an earlier bean's look. The
 * start and again buttons pass the row's bean, which may be null, to itemClick, and the end button
 * passes it to deleteClick.
 */
package com.selnevel.www.ui.prescription.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.Constant.InquiryType
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.prescription.adapter.MyAskDiagnosisAdapter.PayOrderStatus.Companion.ALREADY_START
import com.selnevel.www.ui.prescription.adapter.MyAskDiagnosisAdapter.PayOrderStatus.Companion.ORDER_END
import com.selnevel.www.ui.prescription.adapter.MyAskDiagnosisAdapter.PayOrderStatus.Companion.WAIT_CELL_START
import com.selnevel.www.ui.prescription.adapter.MyAskDiagnosisAdapter.PayOrderStatus.Companion.WAIT_START
import com.selnevel.www.ui.prescription.bean.MyAskDiagnosisBean
import com.selnevel.www.utils.TimeUtils
import kotlinx.android.synthetic.main.item_ask_diagnosis_recycler.view.*

@SuppressLint("SetTextI18n")
class MyAskDiagnosisAdapter(
        val context: Context,
        private val list: List<MyAskDiagnosisBean>?,
        private val itemClick: (MyAskDiagnosisBean?) -> Unit,
        private val deleteClick: (MyAskDiagnosisBean?) -> Unit
) : RecyclerView.Adapter<MyAskDiagnosisAdapter.ViewHolder>() {

    // Holds the ordState codes that onBindViewHolder compares against; the interface has no
    // members of its own, only companion constants.
    interface PayOrderStatus {
        companion object {
            /**
             * 待就诊
             *   待开始
             *   已开始
             *   已结束
             */
            const val WAIT_START = 11
            /**
             * WAIT_START and WAIT_CELL_START are always handled together and give the same waiting
             * label and orange colour.
             */
            const val WAIT_CELL_START = 12
            /**
             * Only ALREADY_START switches the main button to its continue text and shows the end
             * button.
             */
            const val ALREADY_START = 13
            const val ORDER_END = 14
        }
    }

    // Keeps no fields of its own; views are reached through the synthetic accessors on itemView.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * attachToRoot is false so RecyclerView adds the row itself, while parent still supplies
         * the layout params.
         */
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ask_diagnosis_recycler, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean: MyAskDiagnosisBean? = list?.get(position)
        holder.itemView.run {
            //使用描边填充，通过strokeWidth控制文字粗细
            tv_order_state.paint.style = Paint.Style.FILL_AND_STROKE
            // Any buyType other than CALL or VIDEO, including the case of a null bean, falls back
            // to the picture-and-text title.
            tv_order_title.text = when (bean?.buyType) {
                InquiryType.CALL -> {
                    "电话问诊"
                }
                InquiryType.VIDEO -> {
                    "视频问诊"
                }
                else -> {
                    "图文问诊"
                }
            }
            // The !! throws if the drawable cannot be resolved.
            val drawable = ContextCompat.getDrawable(context, when (bean?.buyType) {
                InquiryType.CALL -> {
                    R.mipmap.ic_ask_diagnosis_tel
                }
                InquiryType.VIDEO -> {
                    R.mipmap.ic_ask_diagnosis_video
                }
                else -> {
                    R.mipmap.ic_ask_diagnosis_txt
                }
            })!!
            //特别注意：要有【drawable.setBounds()】 不然会绘制不出来
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // The icon sits on the left and uses the bounds set just above.
            tv_order_title.setCompoundDrawables(drawable, null, null, null)

            //显示订单状态
            when {
                // payState 5 is checked before ordState, so a refunded order shows the grey
                // refunded label whatever its ordState is.
                bean?.payState == 5 -> { //改订单已退款
                    tv_order_state.text = "已退款"
                    tv_order_state.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                    // Stroke is reset because the TextView's paint stays with the recycled row.
                    tv_order_state.paint.strokeWidth = 0f
                }
                else -> {
                    // A null or unknown ordState is shown the same way as ORDER_END.
                    tv_order_state.text = when (bean?.ordState) {
                        WAIT_START, WAIT_CELL_START -> {
                            "待接诊"
                        }
                        ALREADY_START -> {
                            "接诊中"
                        }
                        ORDER_END -> {
                            "已结束"
                        }
                        else -> {
                            "已结束"
                        }
                    }
                    // With FILL_AND_STROKE set earlier, 0.7f thickens the text for the waiting and
                    // in-progress states, and 0f draws it at normal weight.
                    tv_order_state.paint.strokeWidth = when (bean?.ordState) {
                        WAIT_START, WAIT_CELL_START, ALREADY_START -> {
                            0.7f
                        }
                        else -> {
                            0f
                        }
                    }
                    tv_order_state.setTextColor(ContextCompat.getColor(context, when (bean?.ordState) {
                        WAIT_START, WAIT_CELL_START -> {
                            R.color.color_FF8933
                        }
                        ALREADY_START -> {
                            R.color.color_1BC27C
                        }
                        ORDER_END -> {
                            R.color.color_939393
                        }
                        else -> {
                            R.color.color_939393
                        }
                    }))
                }
            }
            //设置是否显示病情
            tv_patient_description.visibility = if (bean?.description != null && bean.description!!.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Shown only when createState is the string "7"; a null bean hides it.
            icon_family_doc.visibility = if ("7" == bean?.createState) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // ic_patient_default is the fallback image resource passed to loadImage.
            img_user_avatar.loadImage(bean?.patientHeadUrl, R.mipmap.ic_patient_default)
            tv_patient_name.text = bean?.userName ?: ""
            tv_patient_age.text = bean?.userAge ?: ""
            //设置性别
            tv_patient_age.setCompoundDrawables(getSexIcon(bean?.userSex ?: 1), null, null, null)
            // An empty description still gets the prefix, but in that case the view has already
            // been set to GONE.
            tv_patient_description.text = getSpannableString(bean?.description ?: "")
            // A missing createDate is formatted as 0L.
            tv_order_time.text = TimeUtils.formatData(bean?.createDate ?: 0L)
            // The continue text appears only when the bean is non-null, not refunded, and
            // ALREADY_START; every other case, a null bean included, gets the start text.
            btn_ask_diagnosis.text = if ((bean != null && bean.payState == 5) || bean == null || bean.ordState != ALREADY_START) {
                "去接诊"
            } else {
                "继续接诊"
            }
            // Hidden for refunded or ended orders. A null bean keeps the button visible.
            btn_ask_diagnosis.visibility = if (bean != null && bean.payState == 5) {
                View.GONE
            } else if (bean != null && bean.ordState == ORDER_END) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // Uses the same condition as the main button's text, so the end button appears exactly
            // when that text reads continue.
            btn_ask_diagnosis_end.visibility = if ((bean != null && bean.payState == 5) || bean == null || bean.ordState != ALREADY_START) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // Visible exactly when the main button is hidden, so in every case only one of these
            // two buttons shows.
            btn_ask_diagnosis_again.visibility = if (bean != null && bean.payState == 5) {
                View.VISIBLE//退款就显示 再次问诊
            } else if (bean != null && bean.ordState == ORDER_END) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Listeners are replaced on each bind, so a recycled row reports its current bean.
            btn_ask_diagnosis.setOnClickListener {
                itemClick(bean)
            }
            btn_ask_diagnosis_again.setOnClickListener {
                itemClick(bean)
            }
            btn_ask_diagnosis_end.setOnClickListener {
                deleteClick(bean)
            }
        }
    }

    // Sex 1 gives the man icon and any other value gives the woman icon; onBindViewHolder passes 1
    // when the bean or userSex is null.
    private fun getSexIcon(sex: Int): Drawable {
        val drawable = ContextCompat.getDrawable(context, when (sex) {
            1 -> {
                R.mipmap.ic_ask_diagnosis_man
            }
            else -> {
                R.mipmap.ic_ask_diagnosis_woman
            }
        })!!
        //特别注意：要有【drawable.setBounds()】 不然会绘制不出来
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    // For example, description "头痛" becomes "病情：头痛", and the span over indices 0 to 3 turns only
    // the three prefix characters grey.
    private fun getSpannableString(description: String): SpannableStringBuilder {
        val ssb = SpannableStringBuilder("病情：$description")
        //设置前缀“病情：”的颜色
        ssb.setSpan(object : UnderlineSpan(){
            // This anonymous UnderlineSpan overrides drawing to set the colour and clear the
            // underline, so it acts only as a colour span.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#939393")
                ds.isUnderlineText = false//去掉下划线
            }
        }, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }
}
