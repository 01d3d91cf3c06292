/*
 * Pairs a fixed name with a mutable repeat count starting at zero.
 */
package com.selnevel.www.ui.prescription.bean

data class CheckoutBean(val name: String, var repeat: Int = 0)
