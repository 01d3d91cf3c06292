package com.selnevel.www.utils

import android.content.Context

object ScreenUtil {
    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Int {
        val scale = (context ?: return dpValue.toInt()).resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
