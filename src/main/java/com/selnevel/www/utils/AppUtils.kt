/*
 * Reads the installed package's version name and code; a null name comes back as an empty string.
 */
package com.selnevel.www.utils

import android.content.Context

class AppUtils {
    companion object {
        fun getVerName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        @Suppress("DEPRECATION")
        fun getVerCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }
}
