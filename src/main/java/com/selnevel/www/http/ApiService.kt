/*
 * Declares the HTTP contract that Retrofit turns into a working client at runtime. Each method
 * stands for one request to one server path and carries no logic of its own. Every method returns
 * an RxJava Observable of BaseBean, so no request goes out until a caller subscribes, and each new
 * subscription sends the request again. Arguments travel in one of four ways: as query strings, as
 * form fields, as caller-built JSON RequestBody objects, or as multipart parts. Paged lists come
 * back inside PageResult, and the caller supplies the page number and page size.
 */
package com.selnevel.www.http

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.bean.PageResult
import com.selnevel.www.base.bean.VersionBean
import com.selnevel.www.ui.assistant.bean.GroupSendRecordList
import com.selnevel.www.ui.chat.bean.CarBin
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.bean.CustomConversationNewsList
import com.selnevel.www.ui.chat.bean.HistoricalCasesBean
import com.selnevel.www.ui.chat.bean.HistoryMedicalsBean
import com.selnevel.www.ui.chat.bean.OrderStateBean
import com.selnevel.www.ui.chat.bean.PatientDetailBean
import com.selnevel.www.ui.family.FamilyOrderList
import com.selnevel.www.ui.family.FamilyOrderSetInfo
import com.selnevel.www.ui.home.bean.ArticleListBean
import com.selnevel.www.ui.home.bean.ArticleTabBean
import com.selnevel.www.ui.home.bean.OrdServicePackage
import com.selnevel.www.ui.home.bean.PatientQrCodeBean
import com.selnevel.www.ui.home.bean.ServicePackageDetailBean
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.ui.mine.bean.AccountBean
import com.selnevel.www.ui.mine.bean.AccountList
import com.selnevel.www.ui.mine.bean.BankCardInfo
import com.selnevel.www.ui.mine.bean.BindBankCardResult
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.ui.mine.bean.IncomeDetailList
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.ui.mine.bean.ReportWithdrawalBean
import com.selnevel.www.ui.mine.bean.ServerSetBean
import com.selnevel.www.ui.mine.bean.WithdrawalRecordBean
import com.selnevel.www.ui.notice.bean.MyNoticeBean
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.ui.patient.bean.PatientListBean
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.ui.prescription.bean.AdviseExamineBean
import com.selnevel.www.ui.prescription.bean.AdviseSignBean
import com.selnevel.www.ui.prescription.bean.CertificateInfo
import com.selnevel.www.ui.prescription.bean.CheckoutSearchBean
import com.selnevel.www.ui.prescription.bean.ChineseMedicineBean
import com.selnevel.www.ui.prescription.bean.ChineseMedicineList
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.ui.prescription.bean.InspectSearchBean
import com.selnevel.www.ui.prescription.bean.MyAskDiagnosisBean
import com.selnevel.www.ui.prescription.bean.MyAskListDiagnosisBean
import com.selnevel.www.ui.prescription.bean.OrdMobilePreCardDto
import com.selnevel.www.ui.prescription.bean.ParameterBean
import com.selnevel.www.ui.prescription.bean.PrescriptionAuthBean
import com.selnevel.www.ui.prescription.bean.PriceBean
import com.selnevel.www.ui.prescription.bean.ProdSourceHospital
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.ui.prescription.bean.ServicePackageItem
import com.selnevel.www.ui.prescription.bean.ServicePackageListBean
import com.selnevel.www.ui.prescription.bean.TemplateListBean
import com.selnevel.www.ui.prescription.bean.TreatProdSearchBean
import com.selnevel.www.ui.prescription.bean.TreatmentDetailBean
import com.selnevel.www.ui.prescription.bean.WesternMedicineBean
import com.selnevel.www.ui.prescription.bean.WesternMedicineList
import com.selnevel.www.ui.repeat.bean.OrdInquiryBean
import com.selnevel.www.ui.repeat.bean.RepeatPrescriptionList
import com.selnevel.www.ui.team.bean.DoctorHelperList
import com.selnevel.www.ui.visit.bean.PatientVisitInfo
import com.selnevel.www.ui.visit.bean.VisitInfo
import com.selnevel.www.ui.visit.bean.VisitList
import com.selnevel.www.ui.visit.bean.VisitPlanDetailInfo
import com.selnevel.www.ui.visit.bean.VisitTaskInfo
import com.selnevel.www.ui.visit.bean.VisitTaskPatientInfo

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface ApiService {
    /**
     * 登录获取验证码
     */
    @FormUrlEncoded
    @POST("mobile/doctor/verificationCodeNew.json")
    fun sendMsg(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("mobile/doctor/register.json")
    fun register(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>

    /**
     * 密码登录
     */
    @FormUrlEncoded
    @POST("mobile/doctor/passLogin.json")
    fun loginPassword(@FieldMap params: Map<String, Any>): Observable<BaseBean<LoginBean>>

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("mobile/doctor/login.json")
    fun loginCode(@FieldMap params: Map<String, Any>): Observable<BaseBean<LoginBean>>


    /**
     * 校验验证码
     */
    @FormUrlEncoded
    @POST("/mobile/doctor/checkVerification.json")
    fun checkVerification(@Field("verificationCode") verificationCode: String, @Field("type") type: String): Observable<BaseBean<String>>


    /**
     * 设置密码
     */
    @FormUrlEncoded
    @POST("mobile/doctor/forgetPass.json")
    fun setPassword(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>


    /**
     * 获取个人信息
     */
    @GET("mobile/doctor/getHeaderInformation.json")
    fun getUserInfo(): Observable<BaseBean<LoginBean>>

    /**
     * 电子签名
     */
    @FormUrlEncoded
    @POST("mobile/doctor/dataSignatureRecipe.json")
    fun signatureRecipe(@Field("inquiryOrdId") inquiryOrdId: String,
                        @Field("preCardOrdId") preCardOrdId: String,
                        @Field("openId") openId: String
    ): Observable<BaseBean<AdviseSignBean>>

    /**
     * 上号时更新接口
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/updateState.json")
    fun updateState(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>

    /**
     * 当前问诊单
     */
    @GET("mobile/doctor/ord/nowOrdInquiry.json")
    fun getOrderState(@Query("brandId") brandId: String,
                      @Query("userId") userId: String,
                      @Query("leadId") leadId: String
    ): Observable<BaseBean<OrderStateBean>>

    /**
     * 账户信息
     */
    @FormUrlEncoded
    @POST("mobile/sec/wallete/walletDetail.json")
    fun walletDetail(@Field("brandId") brandId: String): Observable<BaseBean<AccountBean>>

    @FormUrlEncoded
    @POST("mobile/sec/version/selectVersion.json")
    fun getAppSystemVersion(@Field("versionName") versionName: String,
                            @Field("system") system: String
    ): Observable<BaseBean<VersionBean>>

    /**
     * 当前登录患者数列表
     */
    @GET("mobile/doctor/ord/myOrdList.json")
    fun getMyOrdList(@Query("leadId") leadId: String,
                     @Query("ordState") ordState: String,
                     @Query("currentPage") currentPage: Int,
                     @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<List<MyAskDiagnosisBean>>>


    /**
     * 获取我的问诊单数量
     */
    @GET("mobile/doctor/ord/myAllOrdCount.json")
    fun getMyOrdCount(): Observable<BaseBean<Int>>


    /**
     * 获取医助列表
     */
    @GET("mobile/sec/assistant/assistantList.json")
    fun getAssistantList(): Observable<BaseBean<List<DoctorHelperList>>>


    /**
     * 删除指定医助
     */
    @GET("mobile/sec/assistant/delete.json")
    fun deleteAssistant(@Query("assistantApplyId") assistantApplyId: String): Observable<BaseBean<Any>>


    /**
     * 新增医助
     */
    @FormUrlEncoded
    @POST("mobile/sec/assistant/submit.json")
    fun createAssistant(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>


    /**
     * 获取我可选择的部分问诊信息
     */
    @GET("mobile/doctor/ord/myGroupOrdCount.json")
    fun getMyGroupOrdCount(): Observable<BaseBean<List<MyAskListDiagnosisBean>>>


    /**
     * 查看我的问诊单列表
     */
    @GET("mobile/doctor/ord/myOrdList.json")
    fun geOrdList(@QueryMap params: Map<String, Any>): Observable<BaseBean<List<MyAskDiagnosisBean>>>

    /**
     * 查看问诊的消息小组成员
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/groupOrdList.json")
    fun groupOrdList(@FieldMap params: Map<String, Any>): Observable<BaseBean<List<CustomConversationNewsList>>>

    /**
     * 家医端单据列表
     */
    @GET("mobile/ord/familyDoctorDetail/personInfo")
    fun getPersonInfo(@Query("currentPage") currentPage: Int,
                      @Query("pageSize") pageSize: Int): Observable<BaseBean<PageResult<List<FamilyOrderList>>>>

    /**
     * 获取用户集合
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/groupDetailOrdList.json")
    fun status(@FieldMap params: Map<String, Any>): Observable<BaseBean<List<CustomConversationList>>>

    /**
     * 发起问诊
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/doctor/usr/saveOrUpdateAnswer.json")
    fun saveSendInquiry(@Body requestBody: RequestBody): Observable<BaseBean<UsrMobileVisitForm>>

    /**
     * 改变公众号推送状态
     */
    @FormUrlEncoded
    @POST("mobile/doctor/usr/sendWechatMessage.json")
    fun sendWechatMessage(@Field("userId") userId: Int,
                          @Field("brandId") brandId: Int,
                          @Field("inquiryOrdId") inquiryOrdId: String,
                          @Field("mobileVisitAnswerId") mobileVisitAnswerId: Int): Observable<BaseBean<Any>>


    /**
     * 查看邀请码
     */
    @GET("/mobile/doctor/qrcode.json")
    fun getQrCode(): Observable<BaseBean<List<PatientQrCodeBean>>>

    /**
     * 获取邀请医生的连接
     */
    @GET("mobile/doctor/getRecommendUrl.json")
    fun getRecommendUrl(): Observable<BaseBean<Any>>


    /**
     * 退款
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/refundOrdInquiry.json")
    fun refundOrdInquiry(@Field("inquiryOrdId") inquiryOrdId: String,
                         @Field("refundReason") refundReason: String
    ): Observable<BaseBean<Any>>


    /**
     * 更新附加说明
     */
    @FormUrlEncoded
    @POST("mobile/doctor/usr/supplementExplain.json")
    fun supplementExplain(@Field("patientDetailId") patientDetailId: String,
                          @Field("supplementExplain") supplementExplain: String
    ): Observable<BaseBean<Any>>


    /**
     * 更新用户名称
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/doctor/usr/insertUsrUser.json")
    fun insertUsrUser(@Body requestBody: RequestBody): Observable<BaseBean<PatientData>>


    /**
     * 查看互联网问诊列表
     */
    @GET("mobile/doctor/usr/newSelectUserList.json")
    fun selectUserList(@Query("checkStr") checkStr: String,
                       @Query("currentPage") currentPage: Int,
                       @Query("pageSize") pageSize: Int): Observable<BaseBean<PageResult<List<PatientListBean>>>>


    /**
     * 查看互联网问诊列表(指定机构)
     */
    @GET("mobile/doctor/usr/newSelectUserList.json")
    fun selectUserBrandList(@Query("brandId") brandId: String,
                            @Query("currentPage") currentPage: Int,
                            @Query("pageSize") pageSize: Int,
                            @Query("checkStr") checkStr: String
    ): Observable<BaseBean<PageResult<List<PatientListBean>>>>


    /**
     * 待全面审核列表
     */
    @GET("mobile/user/usrAccount/newWaitFullDetailList.json")
    fun selectUserScanList(@Query("currentPage") currentPage: Int,
                           @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<PatientListBean>>>>


    /**
     * 全文选择组群
     */
    @FormUrlEncoded
    @POST("mobile/doctor/usr/selectUsrUser.json")
    fun selectUsrUser(@Field("brandId") brandId: String,
                      @Field("searchStr") searchStr: String,
                      @Field("currentPage") currentPage: Int,
                      @Field("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<PatientData>>>>


    /**
     * 已处理标记
     */
    @FormUrlEncoded
    @POST("mobile/bs/prescription/updateSureState.json")
    fun updateSureState(@Field("leadId") leadId: String,
                        @Field("brandId") brandId: String,
                        @Field("userId") userId: String,
                        @Field("type") type: Int
    ): Observable<BaseBean<Any>>


    /**
     * 医生信息维护
     */
    @Headers("Content-Type:application/json")
    @POST("/mobile/doctor/improveInformation.json")
    fun editDoctorInfo(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 获取医生认证资料
     */
    @GET("mobile/doctor/getRejectReason.json")
    fun getAuthData(): Observable<BaseBean<LoginBean>>


    /**
     * 获取所有机构列表
     */
    @GET("mobile/doctor/parameter/getBrands.json")
    fun getBrands(): Observable<BaseBean<List<BrandBean>>>

    /**
     * 获取自己医院
     */
    @FormUrlEncoded
    @POST("mobile/doctor/selectByBrandIds.json")
    fun selectByBrandIds(@Field("brandIds") brandIds: String): Observable<BaseBean<List<BrandBean>>>


    /**
     * 提交审核认证
     */
    @Headers("Content-Type: application/json")
    @POST("/mobile/doctor/submitAudit.json")
    fun authDoctor(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 通过openId获取认证信息
     */
    @FormUrlEncoded
    @POST("mobile/doctor/getDoctorOpenId.json")
    fun authCertificate(@Field("doctorId") doctorId: String): Observable<BaseBean<CertificateInfo>>


    /**
     * 站内信通知
     */
    @GET("mobile/sec/notice/listNotice.json")
    fun listNotice(@Query("currentPage") startPage: Int,
                   @Query("pageSize") pageSize: Int): Observable<BaseBean<PageResult<List<MyNoticeBean>>>>


    /**
     * 通知列表的删除
     */
    @GET("mobile/sec/notice/delete.json")
    fun deleteNotice(@Query("noticeId") noticeId: String): Observable<BaseBean<Any>>


    /**
     * 保存或者更新通知公告
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/sec/notice/saveOrUpdate.json")
    fun saveOrUpdateNotice(@Body requestBody: RequestBody): Observable<BaseBean<MyNoticeBean>>


    /**
     * 保存患者分组信息
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/usr/group/saveOrUpdate.json")
    fun savePatientGroup(@Body requestBody: RequestBody): Observable<BaseBean<PatientGroupBean>>


    /**
     * 查看医生分组列表(不包含“全部患者”)
     */
    @GET("mobile/usr/group/groupList.json")
    fun getGroupList(@Query("showNoGroup") showNoGroup: Int): Observable<BaseBean<List<PatientGroupBean>>>


    /**
     * 根据用户ID获取分组 *
     * @param userId 用户ID
     * @param doctorId 医生ID
     */
    @GET("mobile/usr/group/userGroupList.json")
    fun getUserGroupList(@Query("userId") userId: String,
                         @Query("doctorId") doctorId: String
    ): Observable<BaseBean<List<PatientGroupBean>>>

    /**
     * 删除自定义分组 *
     * @param groupId 群组id
     */
    @GET("mobile/usr/group/delete.json")
    fun deleteGroup(@Query("groupId") groupId: String): Observable<BaseBean<List<Int>>>

    /**
     * 批量添加患者至分组
     */
    @FormUrlEncoded
    @POST("mobile/usr/groupMember/userAddGroups.json")
    fun userAddGroups(@Field("userId") userId: String,
                      @Field("doctorId") doctorId: String,
                      @Field("brandId") brandId: String,
                      @Field("groupIdStr") groupIdStr: String
    ): Observable<BaseBean<Int>>


    /**
     * 结算搜索
     */
    @GET("mobile/sec/checkAdvice/query/normalAdvices.json")
    fun searchNormalAdvices(@QueryMap params: Map<String, Any>): Observable<BaseBean<List<CheckoutSearchBean>>>

    /**
     * 结算创建
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/sec/checkAdvice/checkAdvicecheckPrescription")
    fun checkAdvicecheckPrescription(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 搜索检查/检验项目
     */
    @GET("mobile/sec/checkAdvice/queryAdvice")
    fun queryAdvice(@QueryMap params: Map<String, Any>): Observable<BaseBean<List<InspectSearchBean>>>


    /**
     * 保存检查/检验结果
     */

    @Headers("Content-Type:application/json")
    @POST("mobile/sec/checkAdvice/inspectPrescription")
    fun inspectPrescription(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 搜索诊疗项目
     */
    @GET("mobile/sec/checkAdvice/search/1")
    fun searchTreat(@QueryMap params: Map<String, Any>): Observable<BaseBean<List<TreatProdSearchBean>>>

    /**
     * 提交诊疗项目
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/sec/checkAdvice/projectPrescription")
    fun projectPrescription(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 诊疗结果
     */
    @GET("mobile/sec/checkAdvice/selectOrdMobileFeeDetail")
    fun selectOrdMobileFeeDetail(@QueryMap params: Map<String, Any>): Observable<BaseBean<TreatmentDetailBean>>


    /**
     * 搜索中药
     */
    @GET("/mobile/bs/search/pmcProd.json")
    fun searchProd(@QueryMap params: Map<String, Any>): Observable<BaseBean<List<ChineseMedicineList>>>

    /**
     * 搜索西药
     */
    @GET("/mobile/bs/search/pmcProd.json")
    fun searchProdWest(@QueryMap params: Map<String, Any>): Observable<BaseBean<List<WesternMedicineList>>>

    /**
     * 获取用药参数
     */
    @GET("mobile/doctor/parameter/getParameter.json")
    fun getParameter(@QueryMap params: Map<String, Any>): Observable<BaseBean<List<ParameterBean>>>


    /**
     * 搜索疾病诊断
     */
    @GET("doctor/ord/diagnose/searchDisease.json")
    fun searchDisease(@Query("search") search: String): Observable<BaseBean<List<DiagnosisBean>>>


    /**
     * 获取诊断详情
     */
    @FormUrlEncoded
    @POST("doctor/ord/diagnose/getHistoryDiagnose.json")
    fun getDiagnosisData(@FieldMap params: Map<String, Any>): Observable<BaseBean<DiagnosisSubmitBean>>

    /**
     * 根据问诊ordId获取详情
     */
    @GET("doctor/ord/diagnose/quickOrdDiagnose.json")
    fun getDiagnosisByInquiryOrdId(@Query("inquiryOrdId") inquiryOrdId: Int): Observable<BaseBean<DiagnosisSubmitBean>>


    /**
     * 获取诊断详情
     */
    @FormUrlEncoded
    @POST("doctor/ord/diagnose/getHistoryDiagnose.json")
    fun getQuickOrdDiagnose(@Field("inquiryOrdId") inquiryOrdId: String,
                            @Field("brandId") brandId: String,
                            @Field("userId") userId: String
    ): Observable<BaseBean<DiagnosisSubmitBean>>


    /**
     * 提交诊断
     */
    @Headers("Content-Type:application/json")
    @POST("doctor/ord/diagnose/saveOrUpdate.json")
    fun submitDiagnosis(@Body requestBody: RequestBody): Observable<BaseBean<DiagnosisSubmitBean>>

    /**
     * 修改诊断
     */
    @Headers("Content-Type:application/json")
    @POST("doctor/ord/diagnose/saveOrUpdateQuick.json")
    fun saveOrUpdateQuick(@Body requestBody: RequestBody): Observable<BaseBean<DiagnosisSubmitBean>>

    /**
     * 复诊提交诊断
     */
    @Headers("Content-Type:application/json")
    @POST("doctor/ord/diagnose/saveOrUpdateRepeat.json")
    fun submitDiagnosisRepeat(@Body requestBody: RequestBody): Observable<BaseBean<DiagnosisSubmitBean>>


    /**
     * 查新医生医嘱详情
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/prescriptionView.json")
    fun getDoctorAdvise(@FieldMap params: Map<String, Any>): Observable<BaseBean<DoctorAdviseDetailBean>>


    /**
     * 利用诊断ID 获取详情
     */
    @FormUrlEncoded
    @POST("doctor/ord/diagnose/historyDetail.json")
    fun getHistoryDetail(@FieldMap params: Map<String, Any>): Observable<BaseBean<DoctorAdviseDetailBean>>


    /**
     * 患者历史病例列表
     */
    @GET("doctor/ord/diagnose/patientDetailHistory.json")
    fun getHistoricalCasesList(@Query("brandId") brandId: String,
                               @Query("userId") userId: String
    ): Observable<BaseBean<List<HistoricalCasesBean>>>


    /**
     * 患者历史病历
     */
    @GET("doctor/ord/diagnose/historyMedicals.json")
    fun getHistoryMedicals(@Query("brandId") brandId: String,
                           @Query("userId") userId: String
    ): Observable<BaseBean<List<HistoryMedicalsBean>>>


    /**
     * 获取推荐机构参数
     */
    @GET("mobile/doctor/selectParameter.json")
    fun selectServerData(@Query("brandId") brandId: String): Observable<BaseBean<ServerSetBean>>


    /**
     * 保存推荐机构参数
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/doctor/saveOrUpdate.json")
    fun setServerData(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("mobile/doctor/bindPhone.json")
    fun patientBindPhone(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>


    /**
     * 待审核处方数量
     */
    @POST("mobile/ord/preCard/waitAuditPreCardCount.json")
    fun getExamineNumber(): Observable<BaseBean<Int>>

    /**
     * 待审核处方列表
     */
    @FormUrlEncoded
    @POST("mobile/ord/preCard/waitAuditPreCardList.json")
    fun getWaitAuditPreCardList(@Field("type") type: Int,
                                @Field("currentPage") startPage: Int,
                                @Field("pageSize") pageSize: Int
    ): Observable<BaseBean<List<AdviseExamineBean>>>


    /**
     * 按状态分页查询处方
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/preCardList.json")
    fun getMobileMedicalList(@Field("currentPage") currentPage: Int,
                             @Field("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<DoctorAdviseDetailBean>>>>


    /**
     * 待审核处方-处理
     */
    @FormUrlEncoded
    @POST("mobile/ord/preCard/newDealPreCard.json")
    fun dealPreCard(@Field("processState") processState: Int,
                    @Field("preCardOrdId") preCardOrdId: String
    ): Observable<BaseBean<Any>>


    /**
     * 待审核处方-已处理
     */
    @FormUrlEncoded
    @POST("mobile/ord/preCard/userAuditPreCardCount.json")
    fun getUserAuditPreCardCount(@Field("userId") userId: String): Observable<BaseBean<Int>>


    /**
     * 处方审核
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/ord/preCard/examPreCard.json")
    fun examine(@Body requestBody: RequestBody): Observable<BaseBean<OrdMobilePreCardDto>>


    /**
     * 医生处方默认选择公益处方
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/preCardSelect.json")
    fun preCardSelect(@Field("preCardOrdId") preCardOrdId: String): Observable<BaseBean<Int>>

    /**
     * 获取处方详情
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/preCardPage.json")
    fun preCardPage(@FieldMap params: Map<String, Any>): Observable<BaseBean<DoctorAdviseDetailBean>>

    /**
     * 获取问诊单的药品来源机构
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/selectProdSourceHospital.json")
    fun selectProdSourceHospital(@Field("inquiryOrdId") inquiryOrdId: String): Observable<BaseBean<ProdSourceHospital>>

    /**
     * 保存用药信息（中药）
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/bs/prescription/saveOrUpdatePrescription.json")
    fun tcmSaveOrUpdate(@Body requestBody: RequestBody): Observable<BaseBean<OrdMobilePreCardDto>>


    /**
     * 获取中药用药
     */
    @FormUrlEncoded
    @POST("mobile/bs/prescription/tcmDetail.json")
    fun getTcmDetail(@FieldMap params: Map<String, Any>): Observable<BaseBean<ChineseMedicineBean>>


    /**
     * 更新处方中药使用频率
     */
    @FormUrlEncoded
    @POST("mobile/pmc/useNum/updateUseCount.json")
    fun updateUseCount(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>

    /**
     * 新建处方
     */
    @Headers("Content-Type: application/json")
    @POST("mobile/ord/preCard/newAddPreCard.json")
    fun addPreCard(@Body requestBody: RequestBody): Observable<BaseBean<OrdMobilePreCardDto>>


    /**
     * 保存用药信息（西药）
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/bs/prescription/wmSaveOrUpdate.json")
    fun wmSaveOrUpdate(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 获取处理状态
     */
    @FormUrlEncoded
    @POST("mobile/bs/prescription/getSureState.json")
    fun getSureState(@FieldMap params: Map<String, Any>): Observable<BaseBean<Int>>


    /**
     * 计算处方价格
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/bs/prescription/calcPrice.json")
    fun calcPrice(@Body requestBody: RequestBody): Observable<BaseBean<PriceBean>>


    /**
     * 获取西药用药
     */
    @FormUrlEncoded
    @POST("mobile/bs/prescription/wmDetail.json")
    fun getWmDetail(@FieldMap params: Map<String, Any>): Observable<BaseBean<WesternMedicineBean>>


    /**
     * 获取历史处方
     */
    @GET("mobile/bs/prescription/historyPrescriptions.json")
    fun historyPrescriptions(@Query("userId") userId: String,
                             @Query("type") type: String,
                             @Query("prodSourceHosId") prodSourceHosId: String,
                             @Query("prodSourceType") prodSourceType: String,
                             @Query("brandId") brandId: String
    ): Observable<BaseBean<DoctorAdviseDetailBean>>


    /**
     * 删除处方
     */
    @FormUrlEncoded
    @POST("mobile/bs/prescription/delete.json")
    fun deletePrescription(@Field("prescriptionOrdId") prescriptionOrdId: String): Observable<BaseBean<WesternMedicineBean>>


    /**
     * 获取复诊列表
     */
    @GET("mobile/ord/repeat/repeatPrescriptionList.json")
    fun getRepeatPrescriptionList(@Query("ordState") ordState: Int,
                                  @Query("currentPage") startPage: Int,
                                  @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<RepeatPrescriptionList>>>>


    /**
     * 取消处方
     */
    @FormUrlEncoded
    @POST("mobile/ord/preCard/cancelPreCard.json")
    fun cancelPreCard(@Field("preCardOrdId") preCardOrdId: String): Observable<BaseBean<Any>>


    /**
     * 获取复诊申请详情
     */
    @FormUrlEncoded
    @POST("mobile/ord/repeat/repeatPrescriptionDetail.json")
    fun getRepeatPrescriptionDetail(@Field("repeatApplyOrdId") repeatApplyOrdId: String): Observable<BaseBean<RepeatPrescriptionList>>

    /**
     * 创建问诊单
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/createOrdInquiry.json")
    fun createOrdInquiry(@Field("repeatApplyOrdId") repeatApplyOrdId: String,
                         @Field("brandId") brandId: String,
                         @Field("userId") userId: String,
                         @Field("payHosId") payHosId: String,
                         @Field("userName") userName: String
    ): Observable<BaseBean<OrdInquiryBean>>


    /**
     * 查看个人详情
     */
    @GET("/mobile/doctor/usr/usrDetail.json")
    fun getPatientDetail(@Query("ordPayId") ordPayId: String,
                         @Query("userId") userId: String
    ): Observable<BaseBean<PatientDetailBean>>

    /**
     * 更改复诊申请单
     */
    @FormUrlEncoded
    @POST("mobile/doctor/ord/medicalAdviceMessage.json")
    fun medicalAdviceMessage(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>


    /**
     * 获取问卷模版列表（包含所有类型）
     */
    @GET("mobile/doctor/usr/listVisitForm.json")
    fun getInquiryList(@Query("privateForm") privateForm: Int): Observable<BaseBean<List<UsrMobileVisitForm>>>


    /**
     * 保存表单
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/doctor/usr/saveOrUpdateForm.json")
    fun saveInquiry(@Body requestBody: RequestBody): Observable<BaseBean<Any>>

    /**
     * 删除表单
     */
    @GET("mobile/doctor/usr/delete.json")
    fun deleteInquiry(@Query("mobileVisitFormId") mobileVisitFormId: String): Observable<BaseBean<Any>>


    /**
     * 获取表单详细
     */
    @GET("mobile/doctor/usr/mobileVisitFormDetail.json")
    fun getInquiryInfo(@Query("mobileVisitFormId") mobileVisitFormId: Int): Observable<BaseBean<UsrMobileVisitForm>>


    /**
     * 获取问诊详情
     */
    @GET("mobile/doctor/usr/mobileVisitAnswerDetail.json")
    fun getInquiryAnswerInfo(@Query("mobileVisitAnswerId") mobileVisitAnswerId: Int): Observable<BaseBean<UsrMobileVisitForm>>


    /**
     *
     * 根据标签获取文章列表
     */
    @GET("mobile/bs/article/listByLabel.json")
    fun listByLabel(@Query("label") label: String): Observable<BaseBean<List<ArticleListBean>>>


    /**
     * 获取文章列表
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/bs/article/listArticle.json")
    fun getArticle(@Body requestBody: RequestBody): Observable<BaseBean<List<ArticleListBean>>>


    /**
     * 获取我的文章
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/bs/article/listMyArticle.json")
    fun getMyArticle(@Body requestBody: RequestBody): Observable<BaseBean<List<ArticleListBean>>>


    /**
     * 获取文章列表导航
     */
    @GET("mobile/bs/category/listCategory.json")
    fun getArticleTab(): Observable<BaseBean<List<ArticleTabBean>>>


    /**
     * 收藏
     */
    @FormUrlEncoded
    @POST("mobile/bs/collectArticle.json")
    fun collectArticle(@Field("articleId") articleId: Int): Observable<BaseBean<Any>>

    /**
     * 删除文章
     */
    @FormUrlEncoded
    @POST("mobile/bs/deleteArticle.json")
    fun deleteArticle(@Field("articleId") articleId: Int): Observable<BaseBean<Any>>


    /**
     * 文章送出消息
     */
    @FormUrlEncoded
    @POST("mobile/bs/article/sendWechatMessage.json")
    fun sendArticleMessage(@Field("userId") userId: Int,
                           @Field("brandId") brandId: Int,
                           @Field("inquiryOrdId") inquiryOrdId: String,
                           @Field("articleId") articleId: Int
    ): Observable<BaseBean<Any>>


    /**
     * 更新文章分享次数
     */
    @FormUrlEncoded
    @POST("mobile/bs/article/updateShareNum.json")
    fun updateShareNum(@Field("articleId") articleId: Int,
                       @Field("number") number: Int
    ): Observable<BaseBean<Any>>

    /**
     * 提现记录列表
     */
    @FormUrlEncoded
    @POST("mobile/sec/withdrawal/listRecord.json")
    fun listRecord(@Field("brandId") brandId: String,
                   @Field("currentPage") currentPage: Int,
                   @Field("pageSize") pageSize: Int
    ): Observable<BaseBean<WithdrawalRecordBean>>


    /**
     * 获取可用银行列表
     */
    @POST("mobile/pmc/bank/listAll.json")
    fun bankList(): Observable<BaseBean<List<ReportWithdrawalBean>>>


    /**
     * 根据卡号获取银行信息
     */
    @FormUrlEncoded
    @POST("mobile/pmc/bank/checkCarbin.json")
    fun checkCarbin(@Field("cardNo") cardNo: String): Observable<BaseBean<CarBin>>

    /**
     * 保存提现信息
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/sec/withdrawal/commitRecord.json")
    fun commitRecord(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 绑定卡
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/sec/bank/saveOrUpdate.json")
    fun bindBankCard(@Body requestBody: RequestBody): Observable<BaseBean<BindBankCardResult>>

    /**
     * 查看银行卡
     */
    @POST("mobile/sec/bank/selectCard.json")
    fun selectCard(): Observable<BaseBean<BankCardInfo>>


    /**
     * 解绑银行卡
     */
    @FormUrlEncoded
    @POST("mobile/sec/bank/unBind.json")
    fun unBindCard(@Field("doctorBankCardId") doctorBankCardId: String): Observable<BaseBean<Any>>


    /**
     * 患者申请注销
     */
    @FormUrlEncoded
    @POST("mobile/doctor/logOutAccountApply.json")
    fun logOutAccountApply(@Field("phone") phone: String,
                           @Field("verificationCode") verificationCode: String
    ): Observable<BaseBean<Any>>

    /**
     * 邀请人获取注销状态
     */
    @FormUrlEncoded
    @POST("mobile/doctor/logOutAccountState.json")
    fun logOutAccountState(@Field("phone") phone: String): Observable<BaseBean<Boolean>>


    /***
     * 搜索推荐处方
     */
    @GET("mobile/sec/servicePackage/packageList.json")
    fun getPackageList(@Query("startPage") startPage: Int,
                       @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<List<ServicePackageListBean>>>

    /**
     * 获取套餐里的项目
     */
    @GET("mobile/sec/servicePackage/availableItems")
    fun getAvailableItems(): Observable<BaseBean<List<ServicePackageItem>>>

    /**
     * 新建或编辑套餐
     */
    @Headers("Content-Type: application/json")
    @POST("mobile/sec/servicePackage/saveOrUpdate.2.json")
    fun savePackage(@Body requestBody: RequestBody): Observable<BaseBean<Any>>

    /**
     * 删除套餐
     */
    @FormUrlEncoded
    @POST("mobile/sec/servicePackage/deletePackage.json")
    fun deletePackage(@Field("servicePackageId") servicePackageId: String): Observable<BaseBean<Any>>

    /**
     * 套餐详情
     */
    @GET("mobile/sec/servicePackage/packageDetail.json")
    fun getPackageDetail(@Query("servicePackageId") servicePackageId: String): Observable<BaseBean<ServicePackageListBean>>

    /**
     * 我的处方套餐记录
     */
    @GET("mobile/sec/servicePackage/packageOrdList.json")
    fun getPackageHistoryList(@Query("checkStr") checkStr: String,
                              @Query("startPage") startPage: Int,
                              @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<List<OrdServicePackage>>>

    /**
     * 我的处方套餐
     */
    @GET("mobile/sec/servicePackage/packageOrd")
    fun getPackageOrd(@Query("servicePackageOrdId") servicePackageOrdId: String): Observable<BaseBean<ServicePackageDetailBean>>


    /**
     * 成员列表
     */
    @GET("mobile/usr/groupMember/memberList.json")
    fun memberList(@Query("groupId") groupId: String): Observable<BaseBean<List<PatientListSearchBean>>>


    /**
     * 组内搜索及获取用户列表
     */
    @GET("mobile/usr/groupMember/inGroupSearch.json")
    fun searchPatientForGroup(@Query("groupIdStr") groupIdStr: String,
                              @Query("checkStr") checkStr: String,
                              @Query("isAll") isAll: Int,
                              @Query("currentPage") currentPage: Int,
                              @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<PatientListSearchBean>>>>


    /**
     * 创建处方模版
     */
    @FormUrlEncoded
    @POST("mobile/prod/pmcTemplate/create/prescription.json")
    fun createPrescriptionTemplate(@Field("leadId") leadId: String,
                                   @Field("templateType") templateType: String,
                                   @Field("templateName") templateName: String,
                                   @Field("templateDesc") templateDesc: String,
                                   @Field("prodSourceHosId") prodSourceHosId: String,
                                   @Field("prodSourceType") prodSourceType: String,
                                   @Field("jsonProds") jsonProds: String,
                                   @Field("remark") remark: String
    ): Observable<BaseBean<Any>>


    /**
     * 获取模版列表
     */
    @GET("mobile/prod/pmcTemplate/history.json")
    fun getTemplateList(@Query("templateType") templateType: String,
                        @Query("state") state: Int,
                        @Query("templateName") templateName: String,
                        @Query("prodSourceHosId") hospitalId: String,
                        @Query("prodSourceType") prodSourceType: String,
                        @Query("brandId") brandId: String,
                        @Query("leadId") leadId: String
    ): Observable<BaseBean<List<TemplateListBean>>>

    /**
     * 更新模版
     */
    @FormUrlEncoded
    @POST("mobile/prod/pmcTemplate/update/prodTemplate.json")
    fun updateTemplate(@Field("templateId") templateId: String,
                       @Field("templateType") templateType: String,
                       @Field("templateName") templateName: String,
                       @Field("templateDesc") templateDesc: String,
                       @Field("jsonProds") jsonProds: String,
                       @Field("remark") remark: String
    ): Observable<BaseBean<Any>>

    /**
     * 更新模版使用次数
     */
    @FormUrlEncoded
    @POST("mobile/prod/pmcTemplate/updateTemplateUseCount.json")
    fun updateTemplateUseCount(@Field("hospitalId") hospitalId: String,
                               @Field("templateIdsJsonStr") templateIds: String,
                               @Field("templateType") type: String,
                               @Field("leadId") leadId: String
    ): Observable<BaseBean<Any>>

    /**
     * 删除模版
     */
    @FormUrlEncoded
    @POST("mobile/prod/pmcTemplate/delMobileTemplate.json")
    fun delMobileTemplate(@Field("templateId") templateId: String): Observable<BaseBean<Any>>


    /**
     * 上传文件
     */
    @Multipart
    @POST("/com/doctor/imgUpload.json")
    fun uploadFile(@Part part: MultipartBody.Part): Observable<BaseBean<String>>


    /**
     * 上传文件
     */
    @POST("com/doctor/ossUpload.json")
    fun uploadFileForType(@Body requestBody: MultipartBody): Observable<BaseBean<String>>


    /**
     * 添加分组成员
     */
    @FormUrlEncoded
    @POST("mobile/usr/groupMember/addMembers.json")
    fun addMembers(@FieldMap params: Map<String, Any>): Observable<BaseBean<Any>>


    /**
     * 发布群发消息
     */
    @Headers("Content-Type: application/json")
    @POST("mobile/sec/groupPushRecord/saveRecord.json")
    fun saveRecord(@Body requestBody: RequestBody): Observable<BaseBean<Int>>


    /**
     * 消息群发历史记录列表（发件箱
     */
    @GET("mobile/sec/groupPushRecord/groupRecordList.json")
    fun getGroupSendList(@Query("currentPage") currentPage: Int,
                         @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<GroupSendRecordList>>>>


    /**
     * 问卷相关处理
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/visit/template/saveOrUpdateVisitTemplate.json")
    fun saveOrUpdateVisitTemplate(@Body requestBody: RequestBody): Observable<BaseBean<VisitInfo>>


    /**
     * 问卷相关处理
     */
    @GET("mobile/visit/template/delete")
    fun deleteVisitTemplate(@Query("templateId") templateId: String): Observable<BaseBean<Any>>


    /**
     * 问卷相关处理
     */
    @GET("mobile/visit/template/detail")
    fun getVisitDetail(@Query("templateId") templateId: String): Observable<BaseBean<VisitInfo>>


    /**
     * 问卷相关处理
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/visit/template/search")
    fun listVisit(@Body requestBody: RequestBody): Observable<BaseBean<PageResult<List<VisitList>>>>

    /**
     * 获取随访任务患者数量
     */
    @GET("mobile/visit/task/patientNum")
    fun getTaskPatientNum(@Query("doctorId") doctorId: Int): Observable<BaseBean<Int>>


    /**
     * 启用随访任务
     */
    @GET("mobile/visit/task/enable/")
    fun enableVisitTask(@Query("visitTaskId") visitTaskId: String): Observable<BaseBean<Any>>


    /**
     * 添加随访计划
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/visit/task")
    fun addVisitTask(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /**
     * 查看随访任务列表
     */
    @GET("mobile/visit/task")
    fun taskVisit(@Query("currentPage") currentPage: Int,
                  @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<VisitTaskInfo>>>>


    /**
     * 查看患者随访记录
     */
    @GET("mobile/visit/task/history")
    fun getPatientVisit(@Query("userId") userId: String,
                        @Query("currentPage") currentPage: Int,
                        @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<PatientVisitInfo>>>>


    /**
     * 查看随访历史记录
     */
    @GET("mobile/visit/template/search/history")
    fun historyVisit(@Query("doctorId") doctorId: String,
                     @Query("currentPage") currentPage: Int,
                     @Query("pageSize") pageSize: Int
    ): Observable<BaseBean<PageResult<List<VisitTaskInfo>>>>


    /**
     * 查看随访计划详情
     */
    @GET("mobile/visit/task/info")
    fun getVisitPlanDetail(@Query("visitTaskId") visitTaskId: String): Observable<BaseBean<VisitPlanDetailInfo>>


    /**
     * 查看患者列表
     */
    @GET("/mobile/visit/task/personInfo")
    fun getTaskVisitPersonInfo(@Query("visitTemplateId") visitTemplateId: String, @Query("state") state: Int): Observable<BaseBean<PageResult<List<VisitTaskPatientInfo>>>>


    /***
     * 获取推荐参考价格
     */
    @GET("mobile/doctor/ord/calcMoney.json")
    fun getIncomePrice(@Query("brandId") brandId: String,
                       @Query("year") year: Int,
                       @Query("month") month: Int
    ): Observable<BaseBean<Long>>


    /***
     * 查看医生收益列表
     */
    @FormUrlEncoded
    @POST("mobile/ord/income/listDoctorIncome")
    fun listDoctorIncome(@Field("brandId") brandId: String): Observable<BaseBean<List<AccountList>>>


    /***
     * 查看医生收益详情
     */
    @FormUrlEncoded
    @POST("mobile/ord/income/monthIncomeDetail")
    fun getIncomeDetailList(@Field("brandId") brandId: String,
                            @Field("year") year: Int,
                            @Field("month") month: Int,
                            @Field("currentPage") startPage: Int,
                            @Field("pageSize") pageSize: Int
    ): Observable<BaseBean<IncomeDetailList>>


    /**
     * Retrofit puts the type argument into the {type} segment of the relative path. By default it
     * percent-encodes the value, so a "/" inside type becomes %2F and stays inside that one
     * segment instead of adding a new one. Unlike most paths here, this one has no .json suffix.
     * The reply is decoded as a plain list of ProdUnitBean inside BaseBean, with no PageResult
     * paging.
     */
    @GET("clinic/base/staticData/query/{type}")
    fun getProdUnit(@Path("type") type: String): Observable<BaseBean<List<ProdUnitBean>>>


    /**
     * 更新问诊答卷
     */
    @Headers("Content-Type:application/json")
    @POST("mobile/doctor/usr/visitAnswer/update.json")
    fun visitAnswerUpdate(@Body requestBody: RequestBody): Observable<BaseBean<Any>>


    /***
     * 家医端单据数量
     */
    @GET("mobile/ord/familyDoctorDetail/personNum")
    fun personNum(): Observable<BaseBean<Int>>


    /***
     * 忽略家医端单据
     */
    @GET("mobile/ord/familyDoctorDetail/ignore")
    fun loseOrder(@Query("orderDetailId") orderDetailId: String): Observable<BaseBean<Any>>


    /***
     * 接收家医端单据
     */
    @GET("mobile/ord/familyDoctorDetail/receive")
    fun receiveOrder(@Query("orderDetailId") orderDetailId: String): Observable<BaseBean<CustomConversationList>>


    /***
     * 获取家医端设置
     */
    @GET("admin/appDoctorConfig/base")
    fun getDoctorConfig(@Query("doctorId") doctorId: String): Observable<BaseBean<FamilyOrderSetInfo>>


    /***
     * 设置家医端
     */
    @Headers("Content-Type:application/json")
    @POST("admin/appDoctorConfig/base")
    fun setDoctorConfig(@Body requestBody: RequestBody)
            : Observable<BaseBean<FamilyOrderSetInfo>>

    /***
     * 建立处方的权限
     */
    @GET("mobile/doctor/parameter/getPrescriptionAuth")
    fun getPrescriptionAuth(@Query("brandId") brandId: String,
                            @Query("doctorId") doctorId: String,
                            @Query("leadId") leadId: String
    ): Observable<BaseBean<PrescriptionAuthBean>>


}
