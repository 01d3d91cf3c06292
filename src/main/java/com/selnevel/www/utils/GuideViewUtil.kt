/*
 * Lays a full-window image over the activity's decor view unless the "guide" preferences already
 * mark its tag as seen.
 */
package com.selnevel.www.utils

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView

/**
 * First-use guides: a full-screen image over the screen, shown once per tag; a tap removes it.
 */
object GuideViewUtil {
    fun addGuideImage(activity: Activity, tag: String, imageId: Int, listener: (() -> Unit)?) {
        val preferences = activity.getSharedPreferences("guide", Activity.MODE_PRIVATE)
        if (preferences.getBoolean(tag, false)) return
        val root = activity.window.decorView as ViewGroup
        val image = ImageView(activity)
        image.setImageResource(imageId)
        image.scaleType = ImageView.ScaleType.FIT_XY
        // A tap removes the image, records the tag so the image never shows again, and then calls
        // the listener.
        image.setOnClickListener {
            root.removeView(image)
            preferences.edit().putBoolean(tag, true).apply()
            listener?.invoke()
        }
        // Added to the decor view, so it covers the toolbar too.
        root.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
