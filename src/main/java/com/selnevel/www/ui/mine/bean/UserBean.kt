/*
 * Immutable holder for a user's profile fields: age, ids, avatar URL, name and sex code.
 */
package com.selnevel.www.ui.mine.bean

data class UserBean(
    val age: String,
    val billId: String,
    val brandId: String,
    val headUrl: String,
    val userName: String,
    val userSex: Int
)
