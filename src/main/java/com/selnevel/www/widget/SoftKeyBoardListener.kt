/*
 * Listens to every global layout of the activity's window and compares the visible height with the
 * last height recorded; the first layout only records it. setListener builds a new instance on
 * each call, and the layout listener it adds keeps that instance alive.
 */
package com.selnevel.www.widget

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/** Reports the soft keyboard opening and closing, from the change of the window's visible height. */
class SoftKeyBoardListener private constructor(activity: Activity) {
    private var rootViewVisibleHeight = 0
    private var listener: OnSoftKeyBoardChangeListener? = null

    init {
        val rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val visibleHeight = r.height()
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
                return@OnGlobalLayoutListener
            }
            // Only changes of more than 200 pixels are reported, and only they move the baseline:
            // going from 1800 to 1100 reports keyBoardShow(700), and going back to 1800 reports
            // keyBoardHide(700).
            if (rootViewVisibleHeight - visibleHeight > 200) {
                listener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                rootViewVisibleHeight = visibleHeight
            } else if (visibleHeight - rootViewVisibleHeight > 200) {
                listener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                rootViewVisibleHeight = visibleHeight
            }
        })
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    companion object {
        @JvmStatic
        fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
            SoftKeyBoardListener(activity).listener = listener
        }
    }
}
