/*
 * Builds three dialog pickers that take their start value from a TextView and hand back the
 * choice: a year-and-month picker made of two NumberPickers, a day picker from DatePickerDialog,
 * and a number-and-unit picker. The first two write the choice back into the TextView in the same
 * pattern they parse and start at today when the text does not parse. The third only passes its
 * choice to the listener.
 */
package com.selnevel.www.widget

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.selnevel.www.utils.NavKeyUtils

/** Pickers built from Android's own NumberPicker (the wheel picker library the code was written for is not served). */
class PickerUtil {

    /**
     * Year-and-month picker. It starts at the month shown in [textView] ("yyyy年MM月"), or this
     * month; confirming writes the picked month back into [textView] and passes it on.
     */
    fun initDatePicker(activity: Activity, textView: TextView, title: String, callback: (Date) -> Unit) {
        val format = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
        val calendar = Calendar.getInstance()
        // On a parse failure the calendar keeps today's date.
        try {
            format.parse(textView.text.toString())?.let { calendar.time = it }
        } catch (e: java.text.ParseException) {
        }
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        val yearPicker = NumberPicker(activity).apply {
            minValue = 2000
            maxValue = thisYear
            // Years run from 2000 to this year; a shown year outside that range, such as 1998,
            // starts at the nearest end, here 2000.
            value = calendar.get(Calendar.YEAR).coerceIn(minValue, maxValue)
        }
        val monthPicker = NumberPicker(activity).apply {
            minValue = 1
            maxValue = 12
            // Calendar.MONTH counts from 0, so May (4) shows as 5.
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
                // clear drops the time of day, so the result is midnight on the first of the
                // picked month; 2023 and 5 give 2023年05月.
                picked.clear()
                picked.set(yearPicker.value, monthPicker.value - 1, 1)
                textView.text = format.format(picked.time)
                callback(picked.time)
            }
            .show()
    }

    /**
     * Date picker for a plan's start day. It starts at the date shown in [textView] ("yyyy-MM-dd"),
     * or today; confirming writes the picked day into [textView] and then calls [listener].
     */
    fun initLunarPicker(activity: Activity, textView: TextView, listener: NavKeyUtils.DissDialogShowNavKey) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val calendar = Calendar.getInstance()
        try {
            format.parse(textView.text.toString())?.let { calendar.time = it }
        } catch (e: java.text.ParseException) {
        }
        // DatePickerDialog counts months from 0 as Calendar does, so its values pass straight
        // through.
        DatePickerDialog(activity, { _, year, month, day ->
            val picked = Calendar.getInstance()
            picked.clear()
            picked.set(year, month, day)
            textView.text = format.format(picked.time)
            // The text is written before the listener runs, so the listener can read the new date.
            listener.dissDialogShowNavKey()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** Receives a picked offset: the number and its unit label (日, 周, 月 or 年). */
    interface ClickOptionDate {
        fun clickOptionDate(sendDate: String, dateType: String?)
    }

    /**
     * Offset picker: a number and a unit. It starts at the offset shown in [textView] (such as
     * "3月"); confirming passes the picked pair to [listener].
     */
    fun showDateOptionsView(context: Context, textView: TextView, listener: ClickOptionDate) {
        val units = arrayOf("日", "周", "月", "年")
        val shown = textView.text.toString()
        val numberPicker = NumberPicker(context).apply {
            minValue = 1
            maxValue = 31
            // The leading digits give the number: "3月" gives 3, an empty text gives 1, and "45周"
            // is held to 31.
            value = (shown.takeWhile { it.isDigit() }.toIntOrNull() ?: 1).coerceIn(minValue, maxValue)
        }
        val unitPicker = NumberPicker(context).apply {
            minValue = 0
            maxValue = units.size - 1
            displayedValues = units
            // The rest of the text picks the unit; "月" is index 2, and an unknown unit (-1) falls
            // back to 日.
            value = units.indexOf(shown.dropWhile { it.isDigit() }).coerceAtLeast(0)
        }
        val layout = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            addView(numberPicker)
            addView(unitPicker)
        }
        AlertDialog.Builder(context)
            .setTitle("发送时间")
            .setView(layout)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                listener.clickOptionDate(numberPicker.value.toString(), units[unitPicker.value])
            }
            .show()
    }
}
