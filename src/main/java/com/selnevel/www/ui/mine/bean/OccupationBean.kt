/*
 * Holds an occupation name with a string id, and only the id can change after creation.
 */
package com.selnevel.www.ui.mine.bean

data class OccupationBean(val name: String, var id: String)
