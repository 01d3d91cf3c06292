/*
 * Title and resource are fixed, while num can be reassigned in place.
 */
package com.selnevel.www.ui.home.bean

data class HomeTagBean(
    val title: String,
    val resource: Int,
    var num: Int
)
