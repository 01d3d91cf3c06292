/*
 * The two input filters share acceptUpTo, which rebuilds the text as it would read after the edit
 * and accepts it only when it is empty or a number within the limit.
 */
package com.selnevel.www.widget

import android.text.InputFilter
import android.text.Spanned

/** Keeps an age's month part between 0 and 11 (twelve months make a year); other input is dropped. */
class EditMonthInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? =
        acceptUpTo(11, source, start, end, dest, dstart, dend)
}

/** Keeps an age's day part between 0 and 30 (a full month counts as a month); other input is dropped. */
class EditDayInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? =
        acceptUpTo(30, source, start, end, dest, dstart, dend)
}

/** null (accept) when the edited text is empty or a number from 0 to [max], else "" (reject). */
private fun acceptUpTo(max: Int, source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
    // Month example: with "1" in the field, typing "1" gives "11" and is kept, while typing "2"
    // gives "12" and is dropped.
    val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
    if (result.isEmpty()) return null
    // Text that is not a number, such as "-", fails toIntOrNull and is dropped.
    val value = result.toIntOrNull() ?: return ""
    return if (value in 0..max) null else ""
}
