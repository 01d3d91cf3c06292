/*
 * Holds one patient's visit task entry; it implements Serializable, and its startTime is a String,
 * not a Long.
 */
package com.selnevel.www.ui.visit.bean

import java.io.Serializable

data class VisitTaskPatientInfo(
    val visitTaskId: String,
    val startTime: String,
    val taskState: String,
    val userId: String,
    val userName: String,
    val headUrl:String,
    val userSex: String,
):Serializable
