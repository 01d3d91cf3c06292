/*
 * Declares a Retrofit GET endpoint that takes a type as a path segment and emits an RxJava
 * Observable of a BaseBean wrapping a mutable list of unit beans.
 */
package com.selnevel.www.http

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface ProdUnitService {

    // 按类型查询静态数据（药品单位）
    @GET("clinic/base/staticData/query/{type}")
    fun getProdUnit(
        @Path("type") type: String,
    ): Observable<BaseBean<MutableList<ProdUnitBean>>>

}
