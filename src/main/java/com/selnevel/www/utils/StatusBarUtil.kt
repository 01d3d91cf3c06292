/*
 * Pushes a view's content below the status bar by adding the bar's height to its top padding and,
 * when the height is fixed and positive, to the height as well; each call adds it again.
 */
package com.selnevel.www.utils

import android.content.Context
import android.view.View

/**
 * Moves a bar below the see-through status bar.
 */
object StatusBarUtil {
    fun setPaddingSmart(context: Context, view: View) {
        val height = CommonUtil.getStatusBarHeight(context)
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) {
            lp.height += height
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }
}
