/*
 * Immutable practice entry that implements Serializable, so instances can be written with Java
 * object serialization.
 */
package com.selnevel.www.ui.home.bean

import java.io.Serializable

data class PracticeListBean(
    val title: String,
    val content: String,
    val address: String,
    val time: String,
    val tel: String
) : Serializable
