/*
 * Pairs a codeKey with its codeValue; isSelect is the only mutable field and starts false.
 */
package com.selnevel.www.ui.chat.bean

data class UnitBean(val codeKey: String, val codeValue: String, var isSelect: Boolean = false)
