/*
 * Wraps calls on the shared API service and returns each service Observable unchanged, so the
 * caller chooses how to subscribe. Most methods copy their arguments into a fresh HashMap keyed by
 * the parameter names and pass that map. getOrderState, getInquiryList and the Int overload of
 * medicalAdviceMessage pass values directly, while getArticleList sends a JSON body. No state is
 * kept between calls, so the methods can be called in any order.
 */
package com.selnevel.www.model

import com.google.gson.Gson
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.model.BaseModel
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.bean.OrderStateBean
import com.selnevel.www.ui.home.bean.ArticleListBean
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class RongModel : BaseModel() {
    fun patientBindPhone(ordPayId: String, userId: String): Observable<BaseBean<Any>> {
        // Keys must match the names the service reads, and values are typed Any so one map can
        // hold both strings and Int values such as state or type.
        val map = HashMap<String, Any>()
        map["ordPayId"] = ordPayId
        map["userId"] = userId
        return ApiManager.getApiService().patientBindPhone(map)
    }

    fun updateState( brandId: String, userId: String, state: Int, leadId: String
    ): Observable<BaseBean<Any>> {
        val map = HashMap<String, Any>()
        map["brandId"] = brandId
        map["userId"] = userId
        map["state"] = state
        map["leadId"] = leadId
        return ApiManager.getApiService().updateState(map)
    }

    fun medicalAdviceMessage(
        ordInquiryId: String, patientName: String, type: Int, userId: String, brandId: String, message: String
    ):
        Observable<BaseBean<Any>> {
           val map = HashMap<String, Any>()
           map["ordInquiryId"] = ordInquiryId
           map["patientName"] = patientName
           map["type"] = type
           map["userId"] = userId
           map["brandId"] = brandId
           map["message"] = message
           return ApiManager.getApiService().medicalAdviceMessage(map)

    }

    fun getDiagnosisData(inquiryOrdId: String, brandId: String, userId: String): Observable<BaseBean<DiagnosisSubmitBean>> {
        val map = HashMap<String, Any>()
        map["inquiryOrdId"] = inquiryOrdId
        map["brandId"] = brandId
        map["userId"] = userId
        return ApiManager.getApiService().getDiagnosisData(map)
    }

    fun getSureState(brandId: String, userId:String): Observable<BaseBean<Int>>{
        val map = HashMap<String, Any>()
        map["brandId"] = brandId
        map["userId"] = userId
        return ApiManager.getApiService().getSureState(map)
    }

    fun getOrderState(brandId: String,
                      userId: String,
                      leadId: String): Observable<BaseBean<OrderStateBean>> {
        // Arguments are passed straight through in this order, and because all three are Strings,
        // swapping userId and leadId would still compile.
        return ApiManager.getApiService().getOrderState(brandId,userId,leadId)
    }

    /**
     * 获取文章列表
     */
    fun getArticleList(): Observable<BaseBean<List<ArticleListBean>>> {

        val params = HashMap<String, Any>()
        // Paging is fixed at page 1 with size 1000, so no later page is ever requested.
        params["currentPage"] = 1
        params["pageSize"] = 1000

        // Gson turns the map into a JSON object holding currentPage and pageSize, which is sent as
        // a UTF-8 JSON request body instead of the map form the other methods use.
        return ApiManager.getApiService().getMyArticle(
            Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType())
        )
    }

    fun getInquiryList(): Observable<BaseBean<List<UsrMobileVisitForm>>> {
        // The constant 1 is always passed, and callers cannot change it.
        return ApiManager.getApiService().getInquiryList(1)
    }

    /**
     * This overload shares its name with the six-argument medicalAdviceMessage but calls
     * sendArticleMessage with Int ids, so the argument types decide which request is sent.
     */
    fun medicalAdviceMessage(userId: Int,brandId: Int,inquiryOrdId:String,articleId: Int):Observable<BaseBean<Any>> {
        return ApiManager.getApiService().sendArticleMessage(userId,brandId,inquiryOrdId,articleId)
    }

}
