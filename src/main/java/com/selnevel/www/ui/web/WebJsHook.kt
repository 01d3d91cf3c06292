package com.selnevel.www.ui.web

import android.app.Activity

/**
 * The "webArticle" JavaScript bridge of the article page. The app's code names no method that the
 * page's script calls, so the bridge exposes none; it only keeps the page's activity.
 */
class WebJsHook(private val activity: Activity)
