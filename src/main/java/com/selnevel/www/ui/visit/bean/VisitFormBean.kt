/*
 * Serializable pair of a visit form id and its title.
 */
package com.selnevel.www.ui.visit.bean

import java.io.Serializable

data class VisitFormBean(val visitFormId: String, val title: String):Serializable{

}
