/*
 * Wraps a list of OrdInspectResDto in one Serializable object.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

data class OrdMobileInspectResDto(val inspectList: ArrayList<OrdInspectResDto>) : Serializable{
}
