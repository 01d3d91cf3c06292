/*
 * Keeps the library's image plugin behavior and only replaces its panel icon with an app resource.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.graphics.drawable.Drawable
import com.selnevel.www.R
import io.rong.imkit.conversation.extension.component.plugin.ImagePlugin

class MyPicPlugin : ImagePlugin() {
    override fun obtainDrawable(conetxt: Context): Drawable {
        return conetxt.resources.getDrawable(R.mipmap.ic_rong_pic)
    }
}
