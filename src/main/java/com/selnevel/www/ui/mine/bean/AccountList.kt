/*
 * Holds one immutable pair of a date string and an integer amount.
 */
package com.selnevel.www.ui.mine.bean

class AccountList( val dateStr: String,  val amount: Int)
