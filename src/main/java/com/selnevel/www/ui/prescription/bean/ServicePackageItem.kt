/*
 * Holds one service package entry; only count, fullCount and inUse can change after construction.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * Any property added here must itself be serializable, or writing this object as a serialized
 * stream fails.
 */
data class ServicePackageItem(
        var count: String,
        var fullCount: String,
        val fixed: Int,
        var inUse:Boolean,
        val itemDesc: String,
        val itemName: String,
        val itemType: String,
        val servicePackageItemId: Int,
        //服务包内服务项目单位
        val unit: Int,
        val immutable: Boolean
) : Serializable
