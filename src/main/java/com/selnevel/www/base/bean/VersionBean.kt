/*
 * Serializable version record with a name, a download URL and upgrade notes, so it can be passed
 * in an Intent or Bundle.
 */
package com.selnevel.www.base.bean

import java.io.Serializable

data class VersionBean(
    val createTime: Long,
    val updateTime: Long,
    val versionFlag: Int,
    val versionId: Int,
    val versionName: String,
    val versionSystem: String,
    val versionUrl: String,
    val upGradeNote: String
): Serializable
