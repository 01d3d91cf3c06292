/*
 * Generic response envelope read with Gson: data holds the typed payload, plus success, code and
 * msg. The extra unannotated fields map by their own names.
 */
package com.selnevel.www.base.bean

import com.google.gson.annotations.SerializedName
import com.selnevel.www.ui.mine.bean.UserBean
import com.selnevel.www.ui.prescription.bean.ServicePackageItem

open class BaseBean<T> {
    /**
     * data : []
     * success : true
     * code : 00
     * msg :
     */

    @SerializedName("data")
    var data: T? = null

    @SerializedName("success")
    var success = false

    @SerializedName("code")
    var code = "00"

    @SerializedName("msg")
    var msg = ""

    /**
     * Unannotated fields, so Gson matches them by property name.
     */
    var notOnSaleService: List<String>? = null
    var user: UserBean? = null
    var items: List<ServicePackageItem>? = null
    var iTotalRecords = 0
    var auditCloseDate: Long = 0
}
