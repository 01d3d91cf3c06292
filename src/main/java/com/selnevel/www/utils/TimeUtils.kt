/*
 * Checks the stored open time against today and formats timestamps, both in the device's time
 * zone.
 */
package com.selnevel.www.utils

import com.selnevel.www.extension.GlobalParam
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {

    /** True if the balance was last opened (GlobalParam.setOpenTime) on today's date. */
    fun isToday(): Boolean {
        val openTime = GlobalParam.getOpenTime()
        // Zero or below means no open time is stored, and that counts as not today.
        if (openTime <= 0) return false
        val opened = Calendar.getInstance().apply { timeInMillis = openTime }
        val now = Calendar.getInstance()
        // Day of year alone would also match the same date in another year.
        return opened.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                opened.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm". */
    fun formatData(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time))
}
