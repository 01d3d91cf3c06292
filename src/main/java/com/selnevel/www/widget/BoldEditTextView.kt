/*
 * Sets the default bold typeface in init, which runs after the EditText constructor and so
 * replaces any typeface given in the attributes.
 */
package com.selnevel.www.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An input field whose text is drawn bold, like [BoldTextView]. */
class BoldEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    init {
        typeface = Typeface.DEFAULT_BOLD
    }
}
