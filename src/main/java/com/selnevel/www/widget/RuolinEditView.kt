package com.selnevel.www.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The EditText for typed amounts, such as a herb's weight; the input twin of RuolinTextView. */
class RuolinEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
