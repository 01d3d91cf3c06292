/*
 * Value holder pairing an article id with its title, compared field by field.
 */
package com.selnevel.www.ui.visit.bean

data class Article(
    val articleId: String,
    val title:String
)
