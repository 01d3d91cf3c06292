/*
 * Searches articles either by free text or by a fixed label given at launch, and
 * ArticleSearchFragment shows the results. launch stores "label" and "isMine". initView picks the
 * visible header from the label and passes both extras to the fragment. It then posts each edit of
 * the search box to the "article_search" LiveEventBus channel for any subscriber.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.home.fragment.ArticleSearchFragment
import kotlinx.android.synthetic.main.activity_article_search.*

class ArticleSearchActivity : BaseUiActivity() {

    companion object {
        /**
         * With the default empty label the screen uses free-text mode, and isMine defaults to 0.
         */
        fun launch(context: Context, label: String = "", isMine: Int = 0) {
            context.startActivity(Intent(context, ArticleSearchActivity::class.java)
                    .putExtra("label", label)
                    .putExtra("isMine", isMine))
        }
    }

    // The label is read from the intent on first access, which happens in initView.
    private val label by lazy { intent.getStringExtra("label") }

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun getToolbarTitle(): String = "搜索文章"

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun attachChildLayoutRes(): Int = R.layout.activity_article_search

    override fun initView() {
        edit_search.hint = "请输入您感兴趣的内容"
        // Without a label show the search box, otherwise show the label
        if (label.isEmpty()) {
            // An empty label shows the editable box and hides the label row.
            layout_edit_search.visibility = View.VISIBLE
            layout_label.visibility = View.GONE
        } else {
            layout_label.visibility = View.VISIBLE
            layout_edit_search.visibility = View.GONE
            // For example, the label "abc" shows as "#abc".
            tv_label.text = "#$label"
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_layout, ArticleSearchFragment.newInstance(label, intent.getIntExtra("isMine", 0)))
                .commit()
        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // The whole current text is posted after every change, including an empty string
                // when the box is cleared.
                LiveEventBus.get().with("article_search").postValue(edit_search.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

}
