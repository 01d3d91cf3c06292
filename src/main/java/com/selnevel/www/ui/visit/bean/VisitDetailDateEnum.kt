/*
 * Maps a one-letter unit to the Calendar field to add to. getCodeByType("w") returns
 * Calendar.WEEK_OF_YEAR, while "x" or "" falls back to DAY_OF_MONTH.
 */
package com.selnevel.www.ui.visit.bean

import java.util.Calendar

/**
 * The offset units of a visit template row ("d", "w", "m", "y") and the Calendar field each adds.
 */
enum class VisitDetailDateEnum(val type: String, val code: Int) {
    DAY("d", Calendar.DAY_OF_MONTH),
    WEEK("w", Calendar.WEEK_OF_YEAR),
    MONTH("m", Calendar.MONTH),
    YEAR("y", Calendar.YEAR);

    companion object {
        /** An empty or unknown unit counts in days. */
        fun getCodeByType(type: String): Int = values().firstOrNull { it.type == type }?.code ?: DAY.code
    }
}
