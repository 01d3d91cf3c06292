/*
 * Bundles a user's identifiers, tokens, state and nested SrcUser into one Serializable data class,
 * so Java serialization also needs SrcUser to be Serializable.
 */
package com.selnevel.www.ui.mine.bean

import java.io.Serializable

data class LoginBean(
    val brandId: String,
    val id: Int,
    val type: Int,
    val key: String,
    val name: String,
    val phone: String,
    val ryToken: String,
    val ryUserId: String,
    val source: Int,
    val srcUser: SrcUser,
    val state: Int,
    val token: String,
    val userType: String,
    val usrRyToken: String,
    val usrRyUserId: String,
    var reason: String,
    var resultCode :String,
) : Serializable
