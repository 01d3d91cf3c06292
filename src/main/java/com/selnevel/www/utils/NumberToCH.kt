/*
 * Turns 0–99 into Chinese numerals: a digit alone, 十 plus the units for 10–19 (15 → 十五), and tens
 * digit, 十 and units above that (20 → 二十); 100 and up stay Arabic digits.
 */
package com.selnevel.www.utils

/** Writes a count in Chinese numerals, as in 处方一, 处方十二, 处方二十一. */
object NumberToCH {
    private val digits = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    fun numberToCH(number: Int): String = when {
        number < 10 -> digits[number]
        number < 20 -> "十" + (if (number % 10 == 0) "" else digits[number % 10])
        number < 100 -> digits[number / 10] + "十" + (if (number % 10 == 0) "" else digits[number % 10])
        else -> number.toString()
    }
}
