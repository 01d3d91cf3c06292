/*
 * Shows service packages as a RecyclerView list followed by one footer row with a tappable
 * customer-service hint. The item count is the list size plus one, and getItemViewType marks only
 * the last position as FOOT; that choice picks both the layout in onCreateViewHolder and the
 * branch in onBindViewHolder. Content rows fill in package details, set the share button and
 * status badge from examineState and onsale, pass share taps to shareClick and open the package
 * detail page in a web view.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.prescription.bean.ServicePackageListBean
import com.selnevel.www.ui.web.WebViewActivity
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis

import kotlinx.android.synthetic.main.item_service_package.view.*
import kotlinx.android.synthetic.main.layout_hint_tel.view.*

/**
 * 我的服务包
 */
class ServicePackageAdapter(private val context: Context, private val list: List<ServicePackageListBean>?, private val shareClick: (ServicePackageListBean) -> Unit) : RecyclerView.Adapter<ServicePackageAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // The footer position equals the list size, or 0 for a null list: with 3 packages, positions 0
    // to 2 are CONTENT and position 3 is FOOT.
    override fun getItemViewType(position: Int) = when (position) {
        list?.size.let { 1 + (it ?: 0) } - 1 -> ItemType.FOOT
        else -> ItemType.CONTENT
    }

    // One slot is always reserved for the footer, so a null or empty list still shows a single
    // footer row.
    override fun getItemCount(): Int {
        return list?.let {
            1 + it.size
        } ?: 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ItemType.FOOT) {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_hint_tel, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_service_package, parent, false))
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            ItemType.FOOT -> {
                val ssb = SpannableStringBuilder("若有疑问，请联系客服 400-0000-000")
                // The last 12 characters are the phone number, so both the colour span and the
                // click span cover exactly that range.
                ssb.setSpan(
                        ForegroundColorSpan(Color.parseColor("#20B8BA")),
                        ssb.length - 12,
                        ssb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ssb.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                CommonUtil.callPhone(context, "400-000-0000")
                            }
                        },
                        ssb.length - 12, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.itemView.tv_hint_tel.text = ssb
                // LinkMovementMethod lets the TextView deliver taps to the ClickableSpan; without
                // it the number is coloured but does nothing when tapped.
                holder.itemView.tv_hint_tel.movementMethod = LinkMovementMethod.getInstance()
            }
            ItemType.CONTENT -> {
                // position is below list.size here, because the one position equal to the size is
                // the footer.
                val sp = list?.get(position)

                holder.itemView.tv_service_package_name.text = sp?.name ?: ""

                holder.itemView.tv_service_package_price.text = "¥${DataUtlis.showPrice(sp?.amount.toString())}"

                holder.itemView.tv_brand_name.text = sp?.brandName ?: ""

                holder.itemView.tv_service_num.text = sp?.sales.toString()

                // "包含 " is three characters, so the count starts at index 3; with itemCount 12 the
                // colour spans indices 3 to 5 and covers both digits.
                val ssb = SpannableStringBuilder("包含 ${sp?.itemCount} 项服务 服务有效期：${sp?.days}天")

                ssb.setSpan(
                        ForegroundColorSpan(Color.parseColor("#20B8BA")),
                        3,
                        sp?.itemCount.toString().length + 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                holder.itemView.tv_service_package_content.text = ssb

                // Share is hidden while examineState is 0 or onsale is 0, and shown otherwise,
                // including when the bean is null.
                holder.itemView.btn_service_share.visibility = if (sp != null) {
                    when {
                        sp.examineState == 0 -> View.GONE//待审核
                        sp.onsale == 0 -> View.GONE//下架
                        else -> View.VISIBLE
                    }
                } else View.VISIBLE

                // onsale 1 with examineState 1 passes resource 0, which leaves the badge empty;
                // onsale 1 with any other examineState shows the not-passed icon; any other onsale
                // value, or a null bean, shows the off-shelf icon.
                holder.itemView.img_service_state.setImageResource(
                        if (sp != null) {
                            when {
                                sp.onsale == 1 -> {//如果上下架为上架
                                    when {
                                        sp.examineState == 1 -> 0
                                        else -> R.mipmap.ic_service_no_pass//不通过
                                    }
                                }

                                else -> R.mipmap.ic_package_un_up//下架
                            }
                        } else R.mipmap.ic_package_un_up
                )

                //分享
                holder.itemView.btn_service_share.setOnClickListener {
                    //不管是待审核还是下架，不能操作
                    if (sp == null || sp.examineState != 0 && sp.onsale != 0) shareClick.invoke(sp!!)
                }


                // The detail URL carries the package, doctor and brand ids plus the current
                // GlobalParam token as query parameters, and edit = 1 with the package id goes to
                // WebViewActivity as well.
                holder.itemView.setOnClickListener {
                    //跳转服务包详情
                    WebViewActivity.launch(
                            context,
                            "https://h5.example/noauth/templateMsgNoauth?type=servicePackageInfo&fromDoctor=1&servicePackageId=${sp?.servicePackageId}&doctorId=${sp?.doctorId}&brandId=${sp?.brandId}&token=${GlobalParam.token}",
                            edit = 1,
                            servicePackageId = sp?.servicePackageId.toString()
                    )
                }
            }
        }
    }

    // View type ids, FOOT = 0 and CONTENT = 1; CONTENT can only be reassigned inside this object.
    object ItemType {
        var CONTENT = 1
            private set
        val FOOT = 0
    }
}
