/*
 * Binds a nullable list of AccountList rows into a RecyclerView, showing each row's dateStr and
 * amount and passing dateStr to itemClick when a row is tapped. A null list gives zero rows.
 * setIsHint switches every amount between the formatted price and "****" and rebinds all rows.
 */
package com.selnevel.www.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.mine.bean.AccountList
import com.selnevel.www.utils.DataUtlis

import kotlinx.android.synthetic.main.item_recycler_account.view.*

class AccountAdapter(private val context: Context, var list: List<AccountList>?, private val itemClick: (String) -> Unit) : RecyclerView.Adapter<AccountAdapter.ViewHolder>() {

    // When true, amounts are masked
    private var mHintMoney = false

    // notifyDataSetChanged is needed because the mask is applied only in onBindViewHolder, so
    // without it the rows already shown keep their old text.
    fun setIsHint(hintMoney: Boolean) {
        mHintMoney = hintMoney
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_recycler_account, parent, false)
        )
        return view
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)
        // Row 0 hides its divider and later rows show it, and both states are set on each bind
        // because views are recycled.
        holder.itemView.view_line.visibility = if (position == 0) View.GONE else View.VISIBLE
        holder.itemView.tv_account_time.text = info?.dateStr ?: ""
        // If info is null, toString on the null amount gives the text "null", and that text goes
        // to showPriceAllowZero.
        holder.itemView.tv_month_price.text = if (!mHintMoney) "¥${DataUtlis.showPriceAllowZero(info?.amount.toString())}" else "****"
        holder.itemView.setOnClickListener {
            // A null row still fires the callback, with an empty string.
            itemClick.invoke(info?.dateStr ?: "")
        }
    }
}
