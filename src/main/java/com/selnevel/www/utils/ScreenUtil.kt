/*
 * Converts dp to pixels through CommonUtil, and returns the dp value unchanged when no context is
 * given (10f → 10).
 */
package com.selnevel.www.utils

import android.content.Context

object ScreenUtil {
    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Int =
        if (context == null) dpValue.toInt() else CommonUtil.dp2px(context, dpValue)

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
