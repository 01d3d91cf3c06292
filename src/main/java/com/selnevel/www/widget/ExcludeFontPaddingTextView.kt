/*
 * A TextView that fits each line's height to the text's measured glyph bounds instead of the
 * font's full ascent and descent. Every constructor turns font padding off. Each setText wraps the
 * text in a LineHeightSpan whose chooseHeight shrinks the line metrics toward max(textSize, glyph
 * height). The bounds are measured once per setText with the current paint, so a later text size
 * change keeps the old bounds until the text is set again.
 */
package com.selnevel.www.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.LineHeightSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class ExcludeFontPaddingTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        includeFontPadding = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        includeFontPadding = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        includeFontPadding = false
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(getCustomText(text), type)
    }

    private fun getCustomText(text: CharSequence?): SpannableStringBuilder? {
        var spannableText: SpannableStringBuilder? = null
        if (text != null) {
            val rect = Rect()
            val paint: Paint = getPaint()
            paint.getTextBounds(text.toString(), 0, text.length, rect)
            spannableText = SpannableStringBuilder(text)
            spannableText.setSpan(object : LineHeightSpan {
                override fun chooseHeight(
                    text: CharSequence,
                    start: Int,
                    end: Int,
                    spanstartv: Int,
                    v: Int,
                    fm: Paint.FontMetricsInt
                ) {
                    // Example: ascent -30 and descent 8 give originHeight 38. With textSize 32 and
                    // bounds -24..2, desireHeight is 32 and both gaps are 6. delta 3 is below
                    // minGap, so ascent becomes -27 and descent 5, a height of 32.
                    val originHeight = fm.descent - fm.ascent
                    val desireHeight = Math.max(textSize.toInt(), rect.bottom - rect.top)
                    val topGap = Math.abs(fm.ascent - rect.top)
                    val bottomGap = fm.descent - rect.bottom
                    val minGap = Math.min(topGap, bottomGap)
                    val delta = (originHeight - desireHeight) / 2
                    if (delta < minGap) {
                        fm.ascent += delta
                        fm.descent -= delta
                    } else {
                        // When delta reaches minGap, the side with the smaller gap is pinned to
                        // the glyph bound and the line extends desireHeight the other way.
                        if (topGap < bottomGap) {
                            fm.ascent = rect.top
                            fm.descent = fm.ascent + desireHeight
                        } else {
                            fm.descent = rect.bottom
                            fm.ascent = fm.descent - desireHeight
                        }
                    }
                }
            }, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannableText
    }
}
