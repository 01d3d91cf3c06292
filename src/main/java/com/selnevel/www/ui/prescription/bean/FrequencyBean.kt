/*
 * Pairs an integer frequency with a double value, compared by both fields.
 */
package com.selnevel.www.ui.prescription.bean

data class FrequencyBean(val frequency: Int, val value: Double)
