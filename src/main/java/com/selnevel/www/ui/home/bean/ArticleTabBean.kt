package com.selnevel.www.ui.home.bean

/** An article category tab. */
data class ArticleTabBean(val name: String, val articleCategoryId: Int?)
