/*
 * Declares the two values a pinned-header decoration exposes: header bounds and position.
 */
package com.selnevel.www.widget.expand;

import android.graphics.Rect;

public interface IPinnedHeaderDecoration {
    /**
     * 每个Item的bound
     */
    Rect getPinnedHeaderRect();

    /**
     * 需要固定在顶部的Position
     */
    int getPinnedHeaderPosition();

}
