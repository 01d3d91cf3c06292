/*
 * Shows an article page in a WebView with collect and share buttons. The companion launchers
 * choose the mode: an ArticleListBean with isEdit 0 keeps the buttons and fills info, while a raw
 * url with isEdit 1 hides the buttons and leaves info null. initView reads info and configures the
 * WebView. initData, which relies on that info, sets the collect label and loads the page with
 * "&source=doctor" appended. Collect clicks flip the label first, then call the API; on error the
 * flip is undone, and on success "article_refresh" is posted through LiveEventBus.
 */
package com.selnevel.www.ui.web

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

import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.bean.ShareItemInfo
import com.selnevel.www.extension.AppConfig
import com.selnevel.www.extension.Constant
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.bean.ArticleListBean
import com.selnevel.www.ui.patient.ShareNewPatientListActivity
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.ShareDialog

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar

import kotlinx.android.synthetic.main.activity_web_view_article.*

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 文章
 */
class WebViewArticleActivity : BaseUiActivity() {
    /**
     * Stays null when launched by url, because initView reads the "info" extra only when isEdit is
     * not 1.
     */
    internal var info: ArticleListBean? = null
    /**
     * Read lazily from the intent and is 0 when the extra is absent, which selects the article
     * mode.
     */
    private val isEdit: Int by lazy { intent.getIntExtra("isEdit", 0) }
    private val url: String? by lazy { intent.getStringExtra("url") }
    /**
     * Captured once when the activity is constructed; its name feeds the share description.
     */
    internal val userInfo = GlobalParam.userInfo


    companion object {
        /**
         * The default isEdit of 0 keeps the button layout visible and makes initView read the
         * bean.
         */
        fun launch(context: Context, info: ArticleListBean, isEdit: Int = 0) {
            context.startActivity(Intent(context, WebViewArticleActivity::class.java).putExtra("info", info)
                    .putExtra("isEdit", isEdit))
        }

        /**
         * The default isEdit of 1 hides the buttons, and initData loads this url directly.
         */
        fun launch(context: Context, url: String, isEdit: Int = 1) {
            context.startActivity(Intent(context, WebViewArticleActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("isEdit", isEdit))
        }
    }


    override fun initListener() {
        // The label is toggled before the request, so collectArticle and deleteArticle flip it
        // back in their error callbacks.
        btn_collect.setOnClickListener {
            tv_collect.isSelected = !tv_collect.isSelected
            tv_collect.text = if (tv_collect.isSelected) "已收藏" else "收藏"
            if (tv_collect.isSelected)
                collectArticle()
            else
                deleteArticle()
        }
        btn_share.setOnClickListener {
            val title = info?.title ?: ""
            val list = ShareDialog.getBaseShareItemList()
            // Puts a patient entry at position 0 with share type 4, which the listener below
            // handles separately.
            list.add(0, ShareItemInfo("我的患者", R.mipmap.share_linjia_friend, 4))
            val shareDialog = ShareDialog(this, "分享科普文章到", list)
            shareDialog.setSendType(5)
            shareDialog.setShareTitle(title)
            shareDialog.setShareDescription("${userInfo?.name ?: ""}医生推荐这篇文章给您，请仔细阅读哦")
            shareDialog.setShareContent(info?.articleUrl ?: "")
            shareDialog.setShareDialogOnClickListener(object : ShareDialog.ShareDialogOnClickListener {
                override fun onShareItemClick(shareType: Int) {
                    // Type 4 opens the patient picker for this article; every other type only
                    // reports one more share, with an empty success callback.
                    if (shareType == 4) {
                        ShareNewPatientListActivity.launch(this@WebViewArticleActivity, info?.title
                                ?: "", Constant.SharePatientType.ARTICLE, "${info?.articleId}")
                    } else {
                        ApiManager.getApiService().updateShareNum(info?.articleId
                                ?: 0, 1).subscribeOnMain(this@WebViewArticleActivity, onSuccess = {

                        })
                    }
                }
            })
            shareDialog.show()
        }
    }

    /**
     * 收藏文章
     */
    private fun collectArticle() {
        // articleId falls back to 0 when info is null. On success, posting null to
        // "article_refresh" tells observers to reload. On error the message is shown and the
        // optimistic toggle is reversed.
        ApiManager.getApiService().collectArticle(info?.articleId
                ?: 0).subscribeOnMain(this, true, onSuccess = {
            CustomToast(this, "收藏成功").show()
            LiveEventBus.get().with("article_refresh").postValue(null)
        }, onError = {
            CustomToast(this, it).show()
            tv_collect.isSelected = !tv_collect.isSelected
            tv_collect.text = if (tv_collect.isSelected) "已收藏" else "收藏"
        })
    }

    /**
     * 取消收藏
     */
    private fun deleteArticle() {
        // This mirrors collectArticle, but posts the refresh before the toast; errors likewise
        // restore the selected state and label.
        ApiManager.getApiService().deleteArticle(info?.articleId
                ?: 0).subscribeOnMain(this, true, onSuccess = {
            LiveEventBus.get().with("article_refresh").postValue(null)
            CustomToast(this, "取消收藏成功").show()
        }, onError = {
            CustomToast(this, it).show()
            tv_collect.isSelected = !tv_collect.isSelected
            tv_collect.text = if (tv_collect.isSelected) "已收藏" else "收藏"
        })
    }

    override fun initView() {
        // isEdit 1 hides layout_button and never reads the bean.
        if (isEdit == 1) {
            layout_button.visibility = View.GONE
        } else
            info = intent.getSerializableExtra("info") as ArticleListBean
        // Remote inspection of WebView contents is enabled only when AppConfig.debug is true.
        WebView.setWebContentsDebuggingEnabled(AppConfig.debug)
        progressBar.isIndeterminate = true

        web_view.settings.javaScriptEnabled = true
        web_view.settings.javaScriptCanOpenWindowsAutomatically = true
        web_view.settings.allowFileAccess = true
        web_view.settings.setAppCacheEnabled(true)
        web_view.settings.setSupportZoom(true)
        web_view.settings.builtInZoomControls = true
        web_view.settings.domStorageEnabled = true
        web_view.settings.useWideViewPort = true
        web_view.settings.loadWithOverviewMode = true
        // The page's JavaScript can reach WebJsHook under the global name "webArticle".
        web_view.addJavascriptInterface(WebJsHook(this), "webArticle")
        web_view.settings.setSupportZoom(true)
        web_view.settings.builtInZoomControls = true
        web_view.settings.displayZoomControls = false
        val appCacheDir = application.cacheDir.absolutePath
        // The app cache is stored under the application's own cache directory.
        web_view.settings.setAppCachePath(appCacheDir)
        web_view.settings.databaseEnabled = true
        // 仅允许被动混合内容（如图片）
        if (Build.VERSION.SDK_INT >= 21) {
            // This setting exists only from API 21, hence the version check.
            web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar stays visible below 100 and is hidden once loading reaches 100.
                if (newProgress < 100) {
                    progressBar.visibility = View.VISIBLE
                } else if (newProgress >= 100) {
                    progressBar.visibility = View.GONE
                }
                progressBar.progress = newProgress
            }
        }
        web_view.webViewClient = object : WebViewClient() {

            // http and https links load in this same WebView. Any other scheme is handed to an
            // ACTION_VIEW intent, returning true. If starting it throws, such as when no app
            // handles the scheme, false is returned.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // 根据协议的参数，判断是否是所需要的url
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url)
                    return false
                } else
                //自定义scheme
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        this@WebViewArticleActivity.startActivity(intent)
                    } catch (e: Exception) {
                        return false
                    }

                return true
            }

            // Any certificate error cancels the request, so the page is not shown.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // 证书错误时停止加载
                handler.cancel()
            }
        }
    }

    override fun initData() {
        super.initData()
        if (isEdit == 1)
            web_view.loadUrl("$url&source=doctor")
        else {
            // collectState 1 starts the button as selected with the collected label; any other
            // value, or a null info, starts it unselected.
            tv_collect.isSelected = info?.collectState == 1
            tv_collect.text = if (tv_collect.isSelected) "已收藏" else "收藏"
            web_view.loadUrl(info?.articleUrl + "&source=doctor")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the WebView after the base class has finished its own teardown.
        web_view.destroy()
    }

    /**
     * Supplies the layout that holds web_view, progressBar, layout_button and the collect and
     * share controls.
     */
    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_web_view_article
    }

    /**
     * The remaining overrides fix the toolbar title, title color, background and back icon.
     */
    override fun getToolbarTitle(): String {
        return "文章详情"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }
}
