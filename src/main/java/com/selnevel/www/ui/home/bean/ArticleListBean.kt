package com.selnevel.www.ui.home.bean

import java.io.Serializable

/** One health article of the article lists. */
data class ArticleListBean(
    val articleId: Int = 0,
    val title: String? = null,
    val summary: String? = null,
    val source: String? = null,
    val abstractImgUrl: String? = null,
    val articleUrl: String? = null,
    var collectState: Int = 0
) : Serializable
