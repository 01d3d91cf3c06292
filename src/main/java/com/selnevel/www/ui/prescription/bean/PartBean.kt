/*
 * Holds a label, id and name; unlike Part, it does not implement Serializable.
 */
package com.selnevel.www.ui.prescription.bean

data class PartBean(
    val label:String,
    val id:String,
    val name:String
)
