/*
 * Offers three thin pass-throughs to the API service for ServerSetBean settings and BrandBean
 * lists, returning its Observables unchanged and holding no state.
 */
package com.selnevel.www.model

import com.google.gson.Gson
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.model.BaseModel
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.ui.mine.bean.ServerSetBean
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class UserModel : BaseModel() {

    fun selectServerData(brandId: String): Observable<BaseBean<ServerSetBean>> {
        return ApiManager.getApiService().selectServerData(brandId)
    }

    fun setServerData(bean:ServerSetBean): Observable<BaseBean<Any>> {
        // Gson serializes the whole bean into a UTF-8 JSON body, and by Gson's default any null
        // fields are left out.
        return ApiManager.getApiService().setServerData(
            Gson().toJson(bean).toRequestBody("application/json;charset=utf-8".toMediaType())
        )
    }

    fun selectByBrandIds(brandIds:String):Observable<BaseBean<List<BrandBean>>> {
        // brandIds is sent as one string as-is, so any joining of several ids is up to the caller.
        return ApiManager.getApiService().selectByBrandIds(brandIds)
    }
}
