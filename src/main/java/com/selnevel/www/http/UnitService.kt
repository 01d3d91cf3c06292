/*
 * Declares one Retrofit GET that loads product unit entries from static data, with the category
 * given as the type path segment.
 */
package com.selnevel.www.http

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface UnitService {

    @GET("clinic/base/staticData/query/{type}")
    fun getProdUnit(@Path("type") type: String): Observable<BaseBean<MutableList<ProdUnitBean>>>

}
