/*
 * Term name with a changeable selection flag, false until set.
 */
package com.selnevel.www.ui.prescription.bean

data class InspectDialogBean(val termName: String, var select: Boolean = false)
