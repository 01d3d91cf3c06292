/*
 * Loads images into ImageViews with Glide. It first turns a server-relative path into a full URL,
 * so callers can pass either form.
 */
package com.selnevel.www.extension

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selnevel.www.R
import com.selnevel.www.http.util.NetURL

/** A server path is fetched from API_HOST; a full URL as it is. */
private fun imageUrl(url: String?): String? =
    if (url.isNullOrEmpty() || url.startsWith("http")) url else NetURL.API_HOST + url.trimStart('/')

/** Loads an image into this view, showing [placeholder] while loading and on failure. */
fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int = R.mipmap.ic_launcher) {
    // For example, "/a/b.png" becomes API_HOST followed by "a/b.png". A null or empty url is
    // passed on unchanged.
    Glide.with(this).load(imageUrl(url)).placeholder(placeholder).error(placeholder).into(this)
}

/** Loads an image with its corners rounded by [radiusPx]. */
fun ImageView.loadRoundImage(url: String, radiusPx: Int) {
    Glide.with(this).load(imageUrl(url)).apply(RequestOptions.bitmapTransform(RoundedCorners(radiusPx))).into(this)
}
