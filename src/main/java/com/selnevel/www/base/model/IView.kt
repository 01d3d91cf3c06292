/*
 * Callbacks a view gets: loaded data of type T, or an error message.
 */
package com.selnevel.www.base.model

interface IView<T>{
    fun showDataSuccess(data: T)
    fun showDataError(msg : String)
}
