/*
 * Builds request data for the prescription searches, saves, orders and detail lookups, passes it
 * to ApiManager.apiService and returns each Observable unchanged. Searches and lookups send a
 * HashMap of named fields. The save calls turn a map or a bean into JSON with a new Gson and wrap
 * it as an application/json body, while the three order methods build a map and hand it to
 * AppConfig.createRequestBody. Nullable ids are handled in two ways: some become an empty string
 * so the key is always present, and others are left out when null. No state is kept between calls.
 */
package com.selnevel.www.model

import com.google.gson.Gson
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.model.BaseModel
import com.selnevel.www.extension.AppConfig
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.bean.AdviseSignBean
import com.selnevel.www.ui.prescription.bean.CertificateInfo
import com.selnevel.www.ui.prescription.bean.CheckoutSearchBean
import com.selnevel.www.ui.prescription.bean.ChineseMedicineBean
import com.selnevel.www.ui.prescription.bean.ChineseMedicineList
import com.selnevel.www.ui.prescription.bean.InspectSearchBean
import com.selnevel.www.ui.prescription.bean.OrdMobilePreCardDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.ui.prescription.bean.TreatProdSearchBean
import com.selnevel.www.ui.prescription.bean.TreatmentDetailBean
import com.selnevel.www.ui.prescription.bean.WesternMedicineBean
import com.selnevel.www.ui.prescription.bean.WesternMedicineList

import io.reactivex.Observable

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class PrescriptionModel : BaseModel() {

    /**
     * 搜索中药
     * genericName      	药品名称（模糊查询）
     * hospitalId       	医院id
     * type             	数据类型（1：西药；2：中药）
     *
     */
    fun searchProd(prodName: String, hospitalId: String, type: Int): Observable<BaseBean<List<ChineseMedicineList>>> {
        val parameters = HashMap<String, Any>()
        // prodName is sent as genericName. type selects the catalogue, and WEST_TYPE and
        // CHINA_TYPE hold the 1 and 2 values listed above.
        parameters["genericName"] = prodName
        parameters["hospitalId"] = hospitalId
        parameters["type"] = type
        return ApiManager.apiService.searchProd(parameters)
    }

    /**
     * 搜索西药
     * genericName      	药品名称（模糊查询）
     * hospitalId       	医院id
     * type             	数据类型（1：西药；2：中药）
     *
     */
    fun searchWestProd(
        prodName: String,
        hospitalId: String,
        prodSourceType: String,
        type: Int
    ): Observable<BaseBean<List<WesternMedicineList>>> {
        // Sends the same fields as searchProd plus prodSourceType, and the result is read as a
        // WesternMedicineList. The caller still chooses type.
        val parameters = HashMap<String, Any>()
        parameters["genericName"] = prodName
        parameters["hospitalId"] = hospitalId
        parameters["prodSourceType"] = prodSourceType
        parameters["type"] = type
        return ApiManager.apiService.searchProdWest(parameters)
    }

    /**
     * 搜索检查
     * checkAdviceName	      项目名称（模糊查询）
     * prodSourceHosId       医院id
     * prodSourceType        数据来源类型（1：医院集团；2：非医院集团)
     * brandId               品牌id
     */
    fun searchNormalAdvices(
        checkAdviceName: String,
        prodSourceHosId: String,
        prodSourceType: String,
        brandId: String?
    ): Observable<BaseBean<List<CheckoutSearchBean>>> {
        val parameters = HashMap<String, Any>()
        parameters["checkAdviceName"] = checkAdviceName
        parameters["prodSourceHosId"] = prodSourceHosId
        parameters["prodSourceType"] = prodSourceType
        // A null brandId is sent as an empty string so the key is always present. searchTreat and
        // searchInspect take a non-null brandId instead.
        parameters["brandId"] = brandId ?: ""
        return ApiManager.apiService.searchNormalAdvices(parameters)
    }

    /**
     * 搜索诊疗
     * projectName	          项目名称（模糊查询）
     * prodSourceHosId       医院id
     * prodSourceType        数据来源类型（1：医院集团；2：非医院集团)
     * brandId               品牌id
     */
    fun searchTreat(
        key: String,
        prodSourceHosId: String,
        prodSourceType: String,
        brandId: String
    ): Observable<BaseBean<List<TreatProdSearchBean>>> {
        val parameters = HashMap<String, Any>()
        // The search text is sent as projectName here, as checkAdviceName in searchNormalAdvices,
        // and as adviceName in searchInspect.
        parameters["projectName"] = key
        parameters["prodSourceHosId"] = prodSourceHosId
        parameters["prodSourceType"] = prodSourceType
        parameters["brandId"] = brandId
        return ApiManager.apiService.searchTreat(parameters)
    }

    /**
     * 模糊查询检验检查（必填：adviceName、prodSourceHosId）（1：检查；2：检验）
     * accessWhere	是否可以下单健康卡字段（扩展字段） string Y
     * adviceProjectId		医嘱id integer(int32) Y
     * adviceProjectName		检验检查名称 string Y
     * brandId		品牌id integer(int32) Y
     * prueType		医嘱类型（1：检查；2：检验） integer(int32) Y
     * prodSourceHosId		医院id integer(int32) N
     * prodSourceType		数据来源类型（1：医院集团；2：非医院集团） string N
     */
    fun searchInspect(
        key: String,
        prodSourceHosId: String,
        prodSourceType: String,
        brandId: String
    ): Observable<BaseBean<List<InspectSearchBean>>> {
        val parameters = HashMap<String, Any>()
        parameters["adviceName"] = key
        parameters["prodSourceHosId"] = prodSourceHosId
        parameters["prodSourceType"] = prodSourceType
        parameters["brandId"] = brandId
        // Sends the same four-field shape as searchTreat, but to the queryAdvice endpoint.
        return ApiManager.apiService.queryAdvice(parameters)
    }

    fun tcmSaveOrUpdate(params: HashMap<String, Any>): Observable<BaseBean<OrdMobilePreCardDto>> {
        // The map is serialised as it is, so its key names and nested values must already match
        // the server's JSON. A new Gson is created on every call.
        return ApiManager.apiService.tcmSaveOrUpdate(Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType()))
    }

    /**
     * 开检验检查保存接口
     */
    fun examine(params: HashMap<String, Any>): Observable<BaseBean<OrdMobilePreCardDto>> {
        // Builds the JSON body the same way as tcmSaveOrUpdate and returns the same
        // OrdMobilePreCardDto result type.
        return ApiManager.apiService.examine(Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType()))
    }

    fun wmSaveOrUpdate(bean: WesternMedicineBean): Observable<BaseBean<Any>> {
        // Unlike the two map-based saves, this serialises the WesternMedicineBean itself, so the
        // bean's field names become the JSON keys.
        return ApiManager.apiService.wmSaveOrUpdate(Gson().toJson(bean)
            .toRequestBody("application/json;charset=utf-8".toMediaType()))
    }

    /**
     * 检验检查下单接口
     */
    fun checkAdvicecheckPrescription(
        brandId: String?,
        userId: String?,
        prescriptionOrdId: String?,
        mProdSourceHosId: String?,
        inquiryOrdId: String?,
        preCardOrdId: String?,
        leadId: String?,
        ordMobileWmFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>
    ): Observable<BaseBean<Any>> {
        val params = HashMap<String, Any>()
        // userId, brandId, prodSourceHosId, inquiryOrdId and leadId are always present, with an
        // empty string when null. The two order ids below are left out entirely when null. For
        // example, preCardOrdId = null and prescriptionOrdId = "12" sends prescriptionOrdId but no
        // preCardOrdId key.
        params["userId"] = userId ?: ""
        params["brandId"] = brandId ?: ""
        params["prodSourceHosId"] = mProdSourceHosId ?: ""
        params["inquiryOrdId"] = inquiryOrdId ?: ""
        params["leadId"] = leadId ?: ""
        prescriptionOrdId?.let {
            //处方id
            params["prescriptionOrdId"] = it
        }
        preCardOrdId?.let {
            //处方卡id
            params["preCardOrdId"] = it
        }
        // The fee list is placed in the map unchanged, and AppConfig.createRequestBody receives
        // the whole map, list included.
        params["ordMobileWmFeeDetailDtoList"] = ordMobileWmFeeDetailDtoList
        return ApiManager.apiService.checkAdvicecheckPrescription(
            AppConfig.createRequestBody(
                params
            )
        )
    }

    /**
     * 诊疗下单接口
     */
    fun projectPrescription(
        brandId: String,
        userId: String,
        prescriptionOrdId: String?,
        mProdSourceHosId: String?,
        inquiryOrdId: String?,
        preCardOrdId: String?,
        leadId: String?,
        ordMobileWmFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>
    ): Observable<BaseBean<Any>> {
        val params = HashMap<String, Any>()
        // Builds the same map as checkAdvicecheckPrescription, except that userId and brandId are
        // non-null here and go in without a fallback.
        params["userId"] = userId
        params["brandId"] = brandId
        params["prodSourceHosId"] = mProdSourceHosId ?: ""
        params["inquiryOrdId"] = inquiryOrdId ?: ""
        params["leadId"] = leadId ?: ""
        prescriptionOrdId?.let {
            //处方id
            params["prescriptionOrdId"] = it
        }
        preCardOrdId?.let {
            //处方卡id
            params["preCardOrdId"] = it
        }
        params["ordMobileWmFeeDetailDtoList"] = ordMobileWmFeeDetailDtoList
        return ApiManager.apiService.projectPrescription(AppConfig.createRequestBody(params))
    }

    /**
     * 预约项目下单接口
     */
    fun inspectPrescription(
        brandId: String,
        userId: String,
        prescriptionOrdId: String?,
        mProdSourceHosId: String?,
        inquiryOrdId: String?,
        preCardOrdId: String?,
        leadId: String?,
        ordMobileWmFeeDetailDtoList: List<OrdMobileWmFeeDetailDto>
    ): Observable<BaseBean<Any>> {
        val params = HashMap<String, Any>()
        params["userId"] = userId
        params["brandId"] = brandId
        params["prodSourceHosId"] = mProdSourceHosId ?: ""
        params["inquiryOrdId"] = inquiryOrdId ?: ""
        params["leadId"] = leadId ?: ""
        // The order of these two blocks has no effect, since a HashMap keeps no insertion order.
        preCardOrdId?.let {
            //处方卡id
            params["preCardOrdId"] = it
        }
        prescriptionOrdId?.let {
            //处方id
            params["prescriptionOrdId"] = it
        }
        params["ordMobileWmFeeDetailDtoList"] = ordMobileWmFeeDetailDtoList
        // Only the endpoint differs from projectPrescription; the map is built the same way.
        return ApiManager.apiService.inspectPrescription(AppConfig.createRequestBody(params))
    }

    /**
     * 获取中药处方、中药处方卡详细信息
     */
    fun getTcmDetail(prescriptionOrdId: String): Observable<BaseBean<ChineseMedicineBean>> {
        val params = HashMap<String, Any>()
        // getTcmDetail and getWmDetail both send a single prescriptionOrdId key and differ only in
        // endpoint and result type.
        params["prescriptionOrdId"] = prescriptionOrdId
        return ApiManager.apiService.getTcmDetail(params)
    }

    /**
     * 获取西药处方单、处方卡
     */
    fun getWmDetail(prescriptionOrdId: String): Observable<BaseBean<WesternMedicineBean>> {
        val params = HashMap<String, Any>()
        params["prescriptionOrdId"] = prescriptionOrdId
        return ApiManager.apiService.getWmDetail(params)
    }

    /**
     * 根据医生订单id获取引流项目
     */
    fun selectOrdMobileFeeDetail(
        brandId: String?,
        prescriptionOrdId: String?
    ): Observable<BaseBean<TreatmentDetailBean>> {
        val parameters = HashMap<String, Any>()
        // A null prescriptionOrdId is sent as an empty string, and it is the only key sent.
        parameters["prescriptionOrdId"] = prescriptionOrdId ?: ""
        return ApiManager.apiService.selectOrdMobileFeeDetail(parameters)
    }


    /**
     * 科室配置
     */
    fun getParameter(
        brandId: String?,
        leadId: String?,
        subjectType: Int
    ): Observable<BaseBean<List<ParameterBean>>> {
        val params = HashMap<String, Any>()
        // brandId and leadId are left out when null rather than sent blank, unlike the order
        // methods.
        brandId?.let {
            params["brandId"] = it
        }
        leadId?.let {
            params["leadId"] = it
        }
        params["subjectType"] = subjectType//1检查2 检验 3诊疗
        return ApiManager.apiService.getParameter(params)
    }

    /**
     * 常用项目使用计数
     * brandId 品牌ID
     * objectIdStrs 项目ID
     * objectType 类型（1：检验 2：检查 3：诊疗 4：西药 5：中药）
     * prodSourceHosId 医院id
     */
    fun updateUseCount(
        hospitalId: String,
        brandId: String,
        prodId: String,
        type: String
    ): Observable<BaseBean<Any>> {
        val parameters = HashMap<String, Any>()
        // The argument names differ from the keys: hospitalId is sent as prodSourceHosId, type as
        // objectType, and prodId as objectIdStrs. type is a String here and uses the 1 to 5 codes
        // listed above, not the 1 and 2 drug codes.
        parameters["prodSourceHosId"] = hospitalId
        parameters["objectType"] = type
        parameters["objectIdStrs"] = prodId
        parameters["brandId"] = brandId
        return ApiManager.apiService.updateUseCount(parameters)
    }

    /**
     * 获取开方认证集合
     * data
     * doctorId	 		string
     * fullAddress	 		string
     * fullName	 		string
     * hospitalName	 		string
     * idNo	 		string
     * nationalMemo	 		string
     * nationalProvince	 		string
     * prescriptionCertificateNo	 		string
     * prescriptionCertificatePhoto	 		string
     */
    fun authCertificate(doctorId: String): Observable<BaseBean<CertificateInfo>> {
        // No map is built here; doctorId goes to the service method as a single argument.
        return ApiManager.apiService.authCertificate(doctorId)
    }

    //医生签署处方签（签核）
    fun signatureRecipe(
        inquiryOrdId: String,
        preCardOrdId: String,
        openId: String
    ): Observable<BaseBean<AdviseSignBean>> {
        // The arguments are forwarded by position, so their order must match the service method's
        // parameter order.
        return ApiManager.apiService.signatureRecipe(inquiryOrdId, preCardOrdId, openId)
    }
    //更新确诊状态
    fun updateSureState(leadId: String, brandId: String, userId: String, type: Int): Observable<BaseBean<Any>> {
        // Forwarded by position like signatureRecipe. type is an Int here, unlike the String type
        // in updateUseCount.
        return ApiManager.apiService.updateSureState(leadId, brandId, userId, type)
    }
}
