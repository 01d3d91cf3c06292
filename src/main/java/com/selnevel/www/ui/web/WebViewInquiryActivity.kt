/*
 * Loads the URL from the "url" extra into a WebView with JavaScript and DOM storage turned on,
 * under a fixed toolbar.
 */
package com.selnevel.www.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.WebViewClient
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * 问卷答卷：shows a patient's answered questionnaire page.
 */
class WebViewInquiryActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewInquiryActivity::class.java).putExtra("url", url))
        }
    }

    override fun attachChildLayoutRes() = R.layout.activity_web_view
    override fun getToolbarTitle() = "问卷详情"
    override fun getToolbarTitleColor() = R.color.color_323232
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarBgColor() = R.color.white

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        web_view.webViewClient = WebViewClient()
        // A missing extra loads an empty string.
        web_view.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView's resources when the screen goes away.
        web_view.destroy()
    }
}
