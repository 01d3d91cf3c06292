/*
 * Holds a total record count with typed result and list fields.
 */
package com.selnevel.www.base.bean

class PageResult<T> {
    var resultData: T? = null
    var iTotalRecords = 0
    var dataList: T? = null
}
