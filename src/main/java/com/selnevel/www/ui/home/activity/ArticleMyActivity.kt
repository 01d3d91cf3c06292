/*
 * Shows ArticleMyFragment as its own screen inside the BaseUiActivity toolbar frame, using the
 * article search layout as the content container. Callers open it with launch, which passes no
 * extras.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.home.fragment.ArticleMyFragment

class ArticleMyActivity : BaseUiActivity() {

    override fun getToolbarTitle(): String = "我的文章"

    override fun attachChildLayoutRes(): Int = R.layout.activity_article_search

    override fun initView() {
        // replace leaves content_layout holding only this fragment.
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_layout, ArticleMyFragment.newInstance())
                .commit()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, ArticleMyActivity::class.java))
        }
    }

}
