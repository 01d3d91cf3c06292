/*
 * Holds a usage-way option name with a mutable selection flag.
 */
package com.selnevel.www.ui.prescription.bean

data class UseWayBean(val name:String,var isSelect:Boolean=false)
