/*
 * Shows a web page in an embedded WebView, taking the address, toolbar title, edit flag and
 * service package id from intent extras that the companion `launch` functions set. `initView`
 * configures the WebView settings and attaches two clients. The chrome client drives the progress
 * bar, and the view client decides where each navigation goes and rejects SSL errors. `initData`
 * then loads the lazily read URL, and `onDestroy` destroys the WebView after the base class
 * finishes. When the edit flag is nonzero, a right toolbar action opens
 * `AddServicePackageActivity` for the given package id.
 */
package com.selnevel.www.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.AppConfig
import com.selnevel.www.ui.home.activity.AddServicePackageActivity
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseUiActivity() {
    override fun attachChildLayoutRes() = R.layout.activity_web_view

    // Read lazily, so the intent is first queried when `initData` loads the page.
    private val url by lazy { intent.getStringExtra("url") }

    companion object {
        /**
         * Always puts edit 0, so the right toolbar action stays hidden for pages opened this way.
         */
        fun launch(context: Context, url: String ,title : String = "") {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("title",title)
                    .putExtra("edit",0)
            )
        }
        /**
         * A nonzero `edit` makes the right toolbar action visible; `servicePackageId` is only used
         * when that action is tapped.
         */
        fun launch(context: Context, url: String , edit :Int = 0,servicePackageId :String = "",title : String = "") {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("servicePackageId",servicePackageId)
                    .putExtra("edit",edit)
                    .putExtra("title",title)
            )
        }
    }

    override fun getToolbarTitle(): String {
        return intent.getStringExtra("title")
    }

    override fun getToolbarTitleColor() = R.color.color_323232
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarBgColor() = R.color.white
    // Returns true (hidden) when edit is 0. For example, edit 1 gives false and shows the action.
    override fun hintToolbarRight() = intent.getIntExtra("edit",0) ==0
    override fun getToolbarRightTitle() = "编辑"
    override fun getToolbarRightTitleColor() = R.color.color_7A8F99


    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // This static switch affects every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(AppConfig.debug)
        progressBar.isIndeterminate = true
        web_view.settings.javaScriptEnabled = true
        web_view.settings.javaScriptCanOpenWindowsAutomatically = true
        web_view.settings.allowFileAccess = true

        web_view.settings.setAppCacheEnabled(true)
        web_view.settings.setSupportZoom(true)
        web_view.settings.builtInZoomControls = true
        web_view.settings.domStorageEnabled = true
        web_view.settings.useWideViewPort=true //将图片调整到适合webview的大小
        web_view.settings.loadWithOverviewMode=true // 缩放至屏幕的大小
        web_view.settings.setSupportZoom(true) //支持缩放，默认为true。是下面那个的前提。
        web_view.settings.builtInZoomControls=true //设置内置的缩放控件。若为false，则该WebView不可缩放
        web_view.settings.displayZoomControls=false //隐藏原生的缩放控件

        val cacheDirPath = application.cacheDir.absolutePath
        web_view.settings.setAppCachePath(cacheDirPath)
        web_view.settings.setDatabaseEnabled(true)
        // `mixedContentMode` exists only from API 21. Compatibility mode lets an https page load
        // some http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, progress: Int) {
                super.onProgressChanged(webView, progress)
                // For example, progress 40 shows the bar and 100 hides it; the value is stored in
                // both cases.
                when {
                    progress < 100 -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    progress >= 100 -> {
                        progressBar.visibility = View.GONE
                    }
                }
                progressBar.progress = progress
            }
        }
        web_view.webViewClient = object : WebViewClient() {
            // Links with http or https stay inside this view. Any other scheme is offered to other
            // apps.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith("http://")) {
                    if (!url.startsWith("https://")) {
                        // Non-web schemes are handed off to another app
                        try {
                            // For example, a tel: link opens whichever app handles it. If no
                            // activity matches, `startActivity` throws, and returning false leaves
                            // the URL to the WebView.
                            val schemeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(schemeIntent)
                            return true
                        } catch (e: Exception) {
                            return false
                        }

                    } else {
                        view.loadUrl(url)
                        return false
                    }

                } else {
                    view.loadUrl(url)
                    return false
                }

            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Every certificate error cancels the load, so such pages never display.
                handler.cancel()

            }
        }
    }

    override fun initData() {
        super.initData()
        web_view.loadUrl(url)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Called after `super.onDestroy()`; the WebView must not be used after this.
        web_view.destroy()
    }

    override fun initListener() {
        super.initListener()
        // Tapping the right toolbar action forwards the `servicePackageId` extra, which is empty
        // unless the second `launch` overload supplied one.
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener {
            AddServicePackageActivity.launch(this@WebViewActivity,intent.getStringExtra("servicePackageId"))
        }
    }
}
