/*
 * Same fields as Article, but Serializable, so it can be stored as a Bundle extra.
 */
package com.selnevel.www.ui.visit.bean

import java.io.Serializable

data class ArticleBean(
    val articleId: String,
    val title: String
    ):Serializable
