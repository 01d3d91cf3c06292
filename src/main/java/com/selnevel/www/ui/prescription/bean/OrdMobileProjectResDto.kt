/*
 * Serializable wrapper holding one ArrayList of OrdProjectResDto entries.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable
import java.util.ArrayList

data class OrdMobileProjectResDto(val ordProjectFeeResDtoList: ArrayList
<OrdProjectResDto>
): Serializable {
}
