/*
 * Pairs a visit form's title with its form id and answer id.
 */
package com.selnevel.www.ui.visit.bean

data class VisitForm(val title: String,val visitFormId:String,val visitAnswerId:String) {
}
