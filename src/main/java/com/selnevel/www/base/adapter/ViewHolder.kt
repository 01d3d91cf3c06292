/*
 * A plain RecyclerView holder that adds nothing to its base class.
 */
package com.selnevel.www.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
