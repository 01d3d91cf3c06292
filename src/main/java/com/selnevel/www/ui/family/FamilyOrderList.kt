/*
 * Holds one family order row with all fields kept as strings.
 */
package com.selnevel.www.ui.family

data class FamilyOrderList(
	val age: String,
	val createTime: String,
	val orderDetailId: String,
	val orderDetailType: String,
	val sex: String,
	val userId: String,
	val headUrl: String,
	val userName: String
)
