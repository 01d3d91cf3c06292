package com.selnevel.www.widget

import android.app.Activity
import android.app.AlertDialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Pickers built from Android's own NumberPicker (the wheel picker library the code was written for is not served). */
class PickerUtil {

    /**
     * Year-and-month picker. It starts at the month shown in [textView] ("yyyy年MM月"), or this
     * month; confirming writes the picked month back into [textView] and passes it on.
     */
    fun initDatePicker(activity: Activity, textView: TextView, title: String, callback: (Date) -> Unit) {
        val format = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
        val calendar = Calendar.getInstance()
        try {
            format.parse(textView.text.toString())?.let { calendar.time = it }
        } catch (e: java.text.ParseException) {
        }
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        val yearPicker = NumberPicker(activity).apply {
            minValue = 2000
            maxValue = thisYear
            value = calendar.get(Calendar.YEAR).coerceIn(minValue, maxValue)
        }
        val monthPicker = NumberPicker(activity).apply {
            minValue = 1
            maxValue = 12
            value = calendar.get(Calendar.MONTH) + 1
        }
        val layout = LinearLayout(activity).apply {
            gravity = Gravity.CENTER
            addView(yearPicker)
            addView(monthPicker)
        }
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(layout)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val picked = Calendar.getInstance()
                picked.clear()
                picked.set(yearPicker.value, monthPicker.value - 1, 1)
                textView.text = format.format(picked.time)
                callback(picked.time)
            }
            .show()
    }
}
