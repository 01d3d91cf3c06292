/*
 * Wraps the backend calls used by the home screens, and each method returns an Observable from
 * ApiManager.apiService. All methods except getUserInfo pass that Observable through unchanged.
 * getUserInfo chains two requests, user info first and then auth data, and merges them into one
 * BaseBean, so a subscriber gets a single result only after both requests complete.
 */
package com.selnevel.www.model

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.model.BaseModel
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.ServicePackageItem
import com.selnevel.www.ui.prescription.bean.ServicePackageListBean

import io.reactivex.Observable

import okhttp3.RequestBody

class HomeModel : BaseModel() {
    /**
     * 获取用户信息
     */
    fun getUserInfo(): Observable<BaseBean<LoginBean>> {
        // flatMap waits for the user-info response before starting the auth-data request, and an
        // error in either request ends the stream without a result.
        return ApiManager.apiService.getUserInfo().flatMap {
            var userBaseBean = BaseBean<LoginBean>()
            // Data is copied only when the code is "00" or "0"; otherwise this method never sets
            // it.
            if (it.code == "00" || it.code == "0") {
                userBaseBean.data = it.data
            }
            ApiManager.apiService.getAuthData().map {
                val dataResult = it
                // The returned code and msg come from the auth response. A failed user-info call
                // paired with a good auth call therefore still reports the auth code.
                userBaseBean.code = dataResult.code
                userBaseBean.msg = dataResult.msg
                // This check guards the case where data was never set. Calling toString on a null
                // data or reason gives the text "null".
                if (userBaseBean.data is LoginBean) {
                    (userBaseBean.data as LoginBean).reason = dataResult.data?.reason.toString()
                }
                userBaseBean
            }
        }
    }

    fun getBrands(): Observable<BaseBean<List<BrandBean>>> {
        return ApiManager.apiService.getBrands()
    }

    /**
     * 保存/修改 套餐
     */
    fun save(requestBody: RequestBody): Observable<BaseBean<Any>> {
        return ApiManager.apiService.savePackage(requestBody)
    }

    /**
     * @description 删除套餐
     * @param servicePackageId 套餐id
     */
    fun deletePackage(servicePackageId: String): Observable<BaseBean<Any>> {
        return ApiManager.apiService.deletePackage(servicePackageId)
    }

    fun getDiagnosisData(inquiryOrdId: Int):Observable<BaseBean<DiagnosisSubmitBean>> = ApiManager.apiService.getDiagnosisByInquiryOrdId(inquiryOrdId)

    fun getAvailableItems(): Observable<BaseBean<List<ServicePackageItem>>> = ApiManager.apiService.getAvailableItems()

    fun getPackageDetail(servicePackageId: String): Observable<BaseBean<ServicePackageListBean>> = ApiManager.apiService.getPackageDetail(servicePackageId)

}
