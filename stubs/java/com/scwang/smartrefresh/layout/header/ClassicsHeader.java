// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.LinearLayout;

/** The classic pull-down header: here just an empty view. */
public class ClassicsHeader extends LinearLayout {
    /**
     * Unlike the library's ClassicsHeader, this stub has no AttributeSet constructor, so a layout
     * file cannot inflate it.
     */
    public ClassicsHeader(Context context) {
        super(context);
    }
}
