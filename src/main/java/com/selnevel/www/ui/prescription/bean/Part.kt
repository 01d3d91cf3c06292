/*
 * Holds a serializable part entry; select is marked transient, so Java serialization skips it and
 * it reads back as false.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

data class Part(
    val id:String,
    val name:String,
    val label:String? = null,
    @Transient var select:Boolean = false
):Serializable
