/*
 * Wraps a single Long creation timestamp in a Serializable holder.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

data class UsrHeadDetail(var inquiryOrdCreateDate: Long) : Serializable
