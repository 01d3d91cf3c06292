/*
 * Compares Build.MANUFACTURER without regard to case; Xiaomi counts as MIUI, and both HUAWEI and
 * HONOR count as EMUI.
 */
package com.selnevel.www.utils

import android.os.Build

/** Which vendor system the phone runs, for the launcher badge. */
object OSHelper {
    fun isMiui(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

    fun isEmui(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) ||
            Build.MANUFACTURER.equals("HONOR", ignoreCase = true)
}
