/*
 * Shows a doctor's advice preview (diagnosis, Western and Chinese medicine prescriptions,
 * projects, checks, inspections and total price) in a list and turns it into a submitted pre-card.
 * The fragment is built from an AdviseInfo and an OrdMobileWmDto, seeds the list from them, then
 * replaces or extends it with server data loaded through loadListData, keeping the response in
 * bean. Pressing submit runs a chain of calls: addPreCard, then either status update, a success
 * screen, or certificate check (down), download (downDialog), server signature (sign), optional
 * prompt (signDialog), BJCA signing (signRequest) and signNext. The chain ends in dealPreCard or
 * updateStatus, which may send the advice as a RongIM group message with sendAdvise. Shared state
 * such as preCardOrdId, mDiagnosisSubmitBean, mClientId and bean is written by earlier steps and
 * read by later ones, so the steps must run in this order.
 */
package com.selnevel.www.ui.prescription.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.org.bjca.sdk.core.bean.ResultBean
import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.prescription.activity.FastOpenPrescribeSuccessActivity
import com.selnevel.www.ui.prescription.adapter.DoctorAdviseAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.CertificateInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean
import com.selnevel.www.ui.prescription.bean.OrdMobilePreCardDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.ui.prescription.bean.OrdWmPrescriptionResDto
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.SharedPreferencesUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.rong.CustomizeAdviseMessage

import io.reactivex.Observable
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * List fragment whose data comes from the newInstance arguments and the advice detail request;
 * button handlers in initView start the submit and cancel flows.
 */
class DoctorAdviseFragment : BaseListFragment() {
    private var brandId: String? = null

    private var userId: String? = null

    private var inquiryOrdId: String? = null
    private var preCardOrdId: String? = null

    /**
     * Starts as the diagnosis passed in the arguments; loadListData replaces it with the server's
     * diagnosis DTO after patching that DTO's fields, and later steps branch on its diagnosisType,
     * createState, mSelf, prescriptionAuth and leadId.
     */
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null
    /**
     * Copy of the starting diagnosisType, taken before mDiagnosisSubmitBean can be replaced; it is
     * passed to FastOpenPrescribeSuccessActivity.
     */
    private var fromType: Int = 0
    /**
     * BJCA client id from authCertificate; down sets it and signRequest reads it, so signing must
     * come after down's response.
     */
    private var mClientId: String? = null

    private var mAdapter: DoctorAdviseAdapter? = null

    /**
     * Gate checked by the submit button; submission is refused while it is false.
     */
    private var select = true

    private var dto: OrdMobileWmDto? = null

    /**
     * Last advice detail from the server, set in loadListData; submit refuses to run while it is
     * null, and getAdviseIds, addPreCard and sendAdvise read from it.
     */
    private var bean: DoctorAdviseDetailBean? = null

    private var userInfo: LoginBean? = null

    private var targetId: String? = null

    companion object {

        /**
         * Both values go into the arguments as Serializable under "info" and "dto";
         * getSerializableData reads them back with the same keys and requires both to be present.
         */
        fun newInstance(info: AdviseInfo, dto: OrdMobileWmDto) = DoctorAdviseFragment().apply {
            arguments = Bundle().apply {
                putSerializable("info", info)
                putSerializable("dto", dto)
            }
        }

    }

    override fun lazyLoad() {

    }

    override fun attachLayoutRes(): Int = R.layout.fragment_doctor_advise

    /**
     * Holds the single OrdMobileWmDto from the arguments, wrapped so it can be shown as a Western
     * medicine prescription section before the server responds.
     */
    private var ordWmFeeResDtoList: ArrayList<OrdMobileWmDto> = arrayListOf()

    private fun getSerializableData() {
        // The dto argument is required: the !! on the next line throws when it is missing or not
        // an OrdMobileWmDto.
        dto = requireArguments().getSerializable("dto") as? OrdMobileWmDto
        ordWmFeeResDtoList.add(dto!!)

        val info = requireArguments().getSerializable("info") as AdviseInfo
        brandId = info.brandId
        userId = info.userId
        targetId = info.targetId
        inquiryOrdId = info.inquiryOrdId
        preCardOrdId = info.preCardOrdId
        mDiagnosisSubmitBean = info.mDiagnosisSubmitBean
        // A missing diagnosis gives fromType 0.
        fromType = mDiagnosisSubmitBean?.diagnosisType ?: 0

        // Resets the shared list so the first render has, in order, the diagnosis section (only
        // when one was passed), the passed prescription, and a footer with price "0" and an empty
        // price detail list.
        if (data == null)
            data = arrayListOf()
        if (data!!.size > 0)
            data!!.clear()
        mDiagnosisSubmitBean?.let {
            data?.add(OrdPreviewPageDto.IndexOrdMobileDiagnosisDto(it))
        }
        data?.add(OrdPreviewPageDto.IndexOrdWmPrescriptionResDto(OrdWmPrescriptionResDto(ordWmFeeResDtoList)))

        val list: ArrayList<OrdPreviewPageDto.PriceDetail> = arrayListOf()
        data?.add(OrdPreviewPageDto.IndexFootDto("0", list))
    }


    /**
     * Turns off paging and pull-to-refresh, because one request returns the whole advice. The
     * argument data is then loaded before any click can read it.
     */
    override fun initView(view: View) {
        super.initView(view)
        setLoadMoreEnable(false)
        setRefreshEnable(false)

        requireView().findViewById<TextView>(R.id.btn_submit).isSelected = true

        getSerializableData()

        // Loaded only when still null, so a value set earlier is kept.
        if (userInfo == null)
            userInfo = GlobalParam.getUserInfo()

        // Checks run in order: the agreement gate, then a loaded detail, then at least one
        // prescription id. Only when all pass does addPreCard(1) start the submit chain; 1 is the
        // type later given to updateStatus.
        requireView().findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            if (!select) {
                CustomToast(mActivity, "请先勾选协议信息！").show()
                return@setOnClickListener
            }
            if (bean == null) {
                CustomToast(mActivity, "暂无医嘱").show()
                return@setOnClickListener
            }
            if (getAdviseIds().isEmpty()) {
                CustomToast(mActivity, "医嘱信息不能为空，请重新输入").show()
                return@setOnClickListener
            }
            addPreCard(1)
        }

        // Cancels the pre-card: processState 1 makes dealPreCard show the server message and close
        // the screen. An unset id is sent as an empty string.
        requireView().findViewById<TextView>(R.id.btn_advise_un).setOnClickListener {
            dealPreCard(1, preCardOrdId ?: "")
        }
    }

    /**
     * The success branch is chosen by processState. 1 is the cancel path from the button and
     * closes the activity; 2 comes from signNext after signing and goes on to send the advice
     * message.
     */
    private fun dealPreCard(processState: Int, preCardOrdId: String) {
        ApiManager.apiService.dealPreCard(processState, preCardOrdId)
            .subscribeOnMain(mActivity,
                onSuccess = {
                    if (processState == 1) {
                        CustomToast(mActivity, it.msg).show()
                        mActivity.finish()
                    } else {
                        sendAdvise(bean)
                    }
                }, onError = {
                    CustomToast(mActivity, it).show()
                })
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Converts the typed detail response into the untyped section list the base list expects. Only
     * codes "00" and "0" are read; any other code returns a BaseBean with the code and no data.
     */
    override fun loadListData(): Observable<BaseBean<List<Any>>> {
        return getObservable()
            .map { result ->
                val bean = BaseBean<List<Any>>()
                bean.code = result.code
                if (bean.code == "00" || bean.code == "0") {
                    // Stored before the list is built, so the submit checks and getAdviseIds see
                    // the newest response even when it has no sections.
                    this.bean = result.data
                    val list: ArrayList<Any> = arrayListOf()
                    val c = result.data
                    c?.run {
                        // Patches the server diagnosis with local choices. diagnosisType and
                        // prescriptionAuth come from the passed diagnosis, with defaults 0 and
                        // "0". With no leadId, the inquiry doctor becomes lead and mSelf is "1".
                        // With a leadId, mSelf is "1" only when it equals the logged-in user's id,
                        // so leadId "12" and user id 12 give "1", and user id 7 gives "0".
                        if (c.ordMobileDiagnosisDto != null) {
                            this@DoctorAdviseFragment.bean?.ordMobileDiagnosisDto?.diagnosisType =
                                mDiagnosisSubmitBean?.diagnosisType ?: 0
                            if (mDiagnosisSubmitBean?.leadId.isNullOrEmpty()) {
                                this@DoctorAdviseFragment.bean?.ordMobileDiagnosisDto?.leadId =
                                    this@DoctorAdviseFragment.bean?.ordInquiryResDto?.doctorId
                                        ?: ""
                                this@DoctorAdviseFragment.bean?.ordMobileDiagnosisDto?.mSelf = "1"
                            } else {
                                this@DoctorAdviseFragment.bean?.ordMobileDiagnosisDto?.leadId =
                                    mDiagnosisSubmitBean?.leadId ?: ""
                                this@DoctorAdviseFragment.bean?.ordMobileDiagnosisDto?.mSelf =
                                    if (mDiagnosisSubmitBean?.leadId == userInfo?.id.toString()) "1" else "0"
                            }
                            this@DoctorAdviseFragment.bean?.ordMobileDiagnosisDto?.prescriptionAuth =
                                mDiagnosisSubmitBean?.prescriptionAuth ?: "0"
                            // From here on, later steps read the patched server DTO instead of the
                            // passed-in one.
                            mDiagnosisSubmitBean = this@DoctorAdviseFragment.bean?.ordMobileDiagnosisDto
                            c.ordMobileDiagnosisDto.usrUserReqDto = c.usrUserReqDto
                            list.add(OrdPreviewPageDto.IndexOrdMobileDiagnosisDto(c.ordMobileDiagnosisDto))
                        }
                        // Sections are added in a fixed order and only when they have entries. The
                        // Chinese medicine, project, check and inspection lists are asserted
                        // non-null.
                        if (c.ordWmResDto.ordWmFeeResDtoList.isNotEmpty())
                            list.add(OrdPreviewPageDto.IndexOrdWmPrescriptionResDto(c.ordWmResDto))
                        if (c.ordTcmResDto.ordTcmFeeResDtoList!!.isNotEmpty())
                            list.add(OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto(c.ordTcmResDto))
                        if (c.ordProjectResDto.ordProjectFeeResDtoList!!.isNotEmpty())
                            list.add(OrdPreviewPageDto.IndexOrdMobileProjectResDto(c.ordProjectResDto))
                        if (c.ordCheckResDto.ordCheckFeeResDtoList!!.isNotEmpty())
                            list.add(OrdPreviewPageDto.IndexOrdCheckAdviceResDto(c.ordCheckResDto))
                        if (c.ordInspectResDto.inspectList!!.isNotEmpty())
                            list.add(OrdPreviewPageDto.IndexOrdMobileInspectResDto(c.ordInspectResDto))
                        // Price footer is added only when isCloseInquiryOrd is "1", and a null
                        // total is shown from "0.00".
                        if (c.isCloseInquiryOrd == "1") {
                            list.add(
                                OrdPreviewPageDto.IndexFootDto(
                                    DataUtlis.showPrice(
                                        c.totalPrice ?: "0.00"
                                    )
                                )
                            )
                        }
                    }
                    bean.data = list
                }
                return@map bean
            }
    }

    /**
     * Builds request parameters from whichever ids are set, leaving out nulls. A non-empty
     * preCardOrdId selects the pre-card page request; otherwise the advice detail request is used.
     */
    private fun getObservable(): Observable<BaseBean<DoctorAdviseDetailBean>> {
        val map = HashMap<String, Any>()
        brandId?.run {
            map["brandId"] = this
        }
        userId?.run {
            map["userId"] = this
        }
        inquiryOrdId?.run {
            map["inquiryOrdId"] = this
        }
        preCardOrdId?.run {
            // return@run leaves only the run block, so an empty id falls through to
            // getDoctorAdvise without being put in the map.
            if (TextUtils.isEmpty(preCardOrdId)) return@run
            map["preCardOrdId"] = this
            return ApiManager.apiService.preCardPage(map)
        }
        return ApiManager.apiService.getDoctorAdvise(map)
    }


    /**
     * On the first page a null or empty list means EMPTY_DATA. On later pages it means
     * NO_MORE_DATA, and any entries mean NORMAL.
     */
    override fun isNoMoreData(result: BaseBean<List<Any>>): Int {
        if (page == INIT_PAGE) {
            result.data?.apply {
                if (isEmpty()) return EMPTY_DATA
            } ?: return EMPTY_DATA
        }
        result.data?.apply {
            if (isEmpty()) return NO_MORE_DATA
        } ?: return NO_MORE_DATA
        return NORMAL
    }

    /**
     * Creates the adapter once over the shared data list, with all click callbacks left empty, and
     * sets up the RecyclerView. Later calls only refresh the existing adapter.
     */
    override fun setOrNotifyAdapter() {
        mAdapter.let {
            if (it == null) {
                mAdapter = DoctorAdviseAdapter(mActivity,
                    data,
                    null,
                    { id, view ->

                    },
                    {

                    },
                    {

                    },
                    {

                    },
                    { id, v ->

                    }, { box, content, iv ->

                    })
                recyclerView.layoutManager = LinearLayoutManager(mActivity)
                recyclerView.adapter = mAdapter
            } else {
                it.notifyDataSetChanged()
            }
        }
    }

    /**
     * Sends a prescription template to the server and shows a toast with the result.
     * prodSourceHosId is passed for two parameters of createPrescriptionTemplate.
     */
    private fun saveTemplate(
        leadId: String,
        templateType: String,
        templateName: String,
        templateDesc: String,
        prodSourceHosId: String,
        jsonProds: String,
        remark: String
    ) {
        ApiManager.apiService.createPrescriptionTemplate(
            leadId,
            templateType,
            templateName,
            templateDesc,
            prodSourceHosId,
            prodSourceHosId,
            jsonProds,
            remark
        ).subscribeOnMain(mActivity,
            onSuccess = {
                CustomToast(mActivity, "保存成功").show()
            }, onError = {
                CustomToast(mActivity, it).show()
            })
    }

    /**
     * After a successful delete it reloads the list and calls updateStatus with 2, which is the
     * type that skips sendAdvise. A null id throws at the !! before any request is made.
     */
    private fun delete(prescriptionOrdId: String?) {
        val requestService = ApiManager.apiService
        requestService.deletePrescription(prescriptionOrdId!!)
            .subscribeOnMain(mActivity,
                onSuccess = {
                    CustomToast(mActivity, "删除成功").show()
                    getListData(true)
                    updateStatus(2)
                }, onError = {
                    CustomToast(mActivity, it).show()
                })
    }


    /**
     * Appends the new sections to the data, which may still hold the sections seeded from the
     * arguments. It then relabels the submit button: review submission when this doctor is not the
     * lead and prescriptionAuth is "2", otherwise confirm prescription.
     */
    override fun addData(isRefresh: Boolean, result: BaseBean<List<Any>>) {
        data?.addAll(result.data ?: arrayListOf())

        if (mDiagnosisSubmitBean?.mSelf != "1") {
            if (mDiagnosisSubmitBean?.prescriptionAuth == "2") {
                requireView().findViewById<TextView>(R.id.btn_submit).text = "提交审核"
            } else
                requireView().findViewById<TextView>(R.id.btn_submit).text = "确认开方"
        } else requireView().findViewById<TextView>(R.id.btn_submit).text = "确认开方"
        // The cancel button appears only for diagnosisType 4 when the loaded detail has a pre-card
        // with processState 0.
        requireView().findViewById<TextView>(R.id.btn_advise_un).visibility = if (mDiagnosisSubmitBean?.diagnosisType == 4 && bean != null
            && bean?.ordMobilePreCard != null && (bean?.ordMobilePreCard!!.processState) == 0
        ) View.VISIBLE else View.GONE
    }

    /**
     * The values match the literal types passed to updateStatus: 1 from submit and 2 after delete.
     */
    object OrderStatus {
        const val UPDATE = 1
        const val DELETE = 2
    }

    /**
     * Posts the pre-card as JSON with UTF-8 content type. The existing preCardOrdId is sent only
     * for diagnosisType 4, the flag is 1 only for diagnosisType 1, the auth flag is "1" only when
     * prescriptionAuth is "2", and a missing total is sent as "0".
     */
    private fun addPreCard(type: Int) {
        val requestService = ApiManager.apiService.addPreCard((Gson().toJson(
            OrdMobilePreCardDto(
                mDiagnosisSubmitBean?.createState.toString(),
                if (mDiagnosisSubmitBean?.diagnosisType == 4) preCardOrdId else null,
                inquiryOrdId,
                brandId,
                getAdviseIds(),
                if (mDiagnosisSubmitBean?.diagnosisType == 1) 1 else 0,
                mDiagnosisSubmitBean?.leadId,
                if (mDiagnosisSubmitBean?.prescriptionAuth == "2") "1" else "0",
                bean?.totalPrice ?: "0"
            )
        )).toRequestBody("application/json;charset=utf-8".toMediaType()))

        // Stores the returned id in three places (pre-card, detail and field) so the cancel path
        // and later messages use it. Then it picks one path: review by another doctor, the
        // fast-open success screen for createState 4, or certificate signing.
        requestService.subscribeOnMain(mActivity,
            onSuccess = {
                bean?.ordMobilePreCard?.preCardOrdId = it.data?.preCardOrdId ?: ""
                bean?.preCardOrdId = it.data?.preCardOrdId ?: ""
                preCardOrdId = it.data?.preCardOrdId ?: ""

                if (mDiagnosisSubmitBean?.mSelf != "1" && mDiagnosisSubmitBean?.prescriptionAuth == "2") {
                    updateStatus(type)
                } else if (mDiagnosisSubmitBean?.createState == 4) {
                    FastOpenPrescribeSuccessActivity.launch(
                        mActivity,
                        it.data?.preCardOrdId ?: "",
                        inquiryOrdId ?: "",
                        fromType,
                        mDiagnosisSubmitBean!!
                    )
                    mActivity.finish()
                } else
                    down(type, it)
            },
            onError = {
                CustomToast(mActivity, it).show()
            })
    }

    /**
     * Asks the server for a signing unique id for this pre-card. The stored "signDialog"
     * preference value 1 skips the reminder dialog. A null inquiryOrdId throws at the !!.
     */
    fun sign(type: Int, bean: BaseBean<OrdMobilePreCardDto>, openId: String) {
        ApiManager.apiService.signatureRecipe(
            inquiryOrdId!!,
            bean.data?.preCardOrdId ?: "",
            openId
        ).subscribeOnMain(mActivity,
            onSuccess = {
                val isDialog: Boolean =
                    SharedPreferencesUtil.get(mActivity, "signDialog", 0) == 1
                val uniqueId = it.data?.uniqueId ?: ""
                if (isDialog) {
                    signRequest(type, bean, uniqueId)
                } else {
                    signDialog(type, bean, uniqueId)
                }
            }, onError = {
                CustomToast(mActivity, it).show()
            })
    }

    /**
     * Signs the single unique id with the client id stored by down. The callback JSON is parsed
     * into ResultBean, and only status "0" continues to signNext.
     */
    private fun signRequest(type: Int, it: BaseBean<OrdMobilePreCardDto>, uniqueId: String) {
        BJCASDK.getInstance()
            .sign(mActivity, mClientId, arrayListOf(uniqueId), object : YWXListener {
                override fun callback(s: String?) {
                    val resultBean = Gson().fromJson(s, ResultBean::class.java)
                    if (resultBean != null && TextUtils.equals("0", resultBean.status)) {
                        //成功
                        signNext(type, it)
                    } else {
                        CustomToast(mActivity, resultBean.message).show()
                    }
                }
            })
    }

    /**
     * Final routing after a successful signature. createState 5 also posts a refresh event.
     * diagnosisType 1 just closes, 4 completes the pre-card through dealPreCard(2), and any other
     * type updates the status.
     */
    private fun signNext(type: Int, it: BaseBean<OrdMobilePreCardDto>) {
        if (mDiagnosisSubmitBean?.createState == 5) {
            LiveEventBus.get().with("refresh_repeat_number").postValue(null)
        }
        if (mDiagnosisSubmitBean?.diagnosisType == 1) {
            mActivity.finish()
        } else if (mDiagnosisSubmitBean?.diagnosisType == 4) {
            dealPreCard(2, it.data?.preCardOrdId ?: "")
        } else
            updateStatus(type)
    }

    /**
     * Gets the user's certificate info. Signing goes straight on only when a certificate exists on
     * the device and its openId equals the server's. Otherwise the user is offered a certificate
     * download.
     */
    private fun down(type: Int, bean: BaseBean<OrdMobilePreCardDto>) {
        val requestService = ApiManager.apiService
        requestService.authCertificate(userInfo?.id.toString())
            .subscribeOnMain(mActivity, onSuccess = {
                val info = it.data
                mClientId = info?.clientId
                if (BJCASDK.getInstance().existsCert(mActivity)) {
                    val openId = BJCASDK.getInstance().getOpenId(mActivity)
                    if (info?.openId == openId) {
                        sign(type, bean, openId)
                    } else {
                        downDialog(info, type, bean)
                    }
                } else {
                    downDialog(info, type, bean)
                }
            }, onError = {
                CustomToast(mActivity, it).show()
            })
    }

    /**
     * Explains that a signature password is needed. Confirming downloads the certificate with the
     * server's client id and phone number, then signs with the new local openId.
     */
    private fun downDialog(info: CertificateInfo?, type: Int, it: BaseBean<OrdMobilePreCardDto>) {
        val builder = MessageDialog.Builder(mActivity)

        builder.setMessage(
            "根据互联网诊疗相关规定，医师确认开方前需进行处方签字，以便您正常行使处方权" +
                    "，请点击下方按钮设置签名密码。"
        )
        // 确定按钮文本
        builder.setHintCancel(true)
        builder.setCommit("设置签名密码", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                BJCASDK.getInstance().certDown(
                    mActivity, info?.clientId,
                    info?.phoneNum,
                    object : YWXListener {
                        override fun callback(s: String?) {
                            // A callback that is not JSON or lacks a status or message lands in
                            // the catch block, which shows the raw callback text.
                            try {
                                val jObject = JSONObject(s)
                                if (jObject.getString("status") == "0") {
                                    val openId = BJCASDK.getInstance().getOpenId(mActivity)
                                    sign(type, it, openId)
                                } else {
                                    val string = jObject.getString("message")
                                    CustomToast(mActivity, string).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                CustomToast(mActivity, s!!).show()
                            }
                        }
                    })
            }
        })

        builder.show()
    }


    /**
     * Both buttons go on to sign. The second one first stores "signDialog" as 1, so sign skips
     * this dialog next time.
     */
    private fun signDialog(type: Int, it: BaseBean<OrdMobilePreCardDto>, uniqueId: String) {
        val builder: MessageDialog.Builder = MessageDialog.Builder(mActivity)
        builder.setMessage("根据互联网诊疗相关规定，医师确认开方前需进行处方签字，请输入签名密码，确认签字（您可以在[个人中心-设置-处方免密设置]开启免密签字）。")
        builder.setCommit("下次继续提醒", object : MessageDialog.OnClickListener {
            override fun onClick(dialog4: MessageDialog.Builder?) {
                dialog4!!.dismiss()
                signRequest(type, it, uniqueId)
            }
        })

        builder.setCancel("不再提醒", object : MessageDialog.OnClickListener {
            override fun onClick(dialog4: MessageDialog.Builder?) {
                dialog4!!.dismiss()
                SharedPreferencesUtil.put(mActivity, "signDialog", 1)
                signRequest(type, it, uniqueId)
            }
        })
        builder.show()
    }

    /**
     * Reports the confirmation state for the lead doctor, brand and user, sending "0" for a
     * missing brand or user. On success it marks a "0" advise state for this diagnosis as "1" and
     * broadcasts "update_status".
     */
    private fun updateStatus(type: Int) {
        val apiService = ApiManager.apiService
        apiService.updateSureState(
            mDiagnosisSubmitBean?.leadId ?: "",
            brandId ?: "0",
            userId ?: "0",
            type
        )
            .subscribeOnMain(mActivity, onSuccess = {
                if (GlobalParam.getAdviseState(bean?.ordMobileDiagnosisDto?.diagnoseId ?: "") == "0") {
                    GlobalParam.setAdviseState(bean?.ordMobileDiagnosisDto?.diagnoseId ?: "", "1")
                }
                LiveEventBus.get().with<Any>("update_status").postValue(null)
                if (mDiagnosisSubmitBean?.mSelf != "1" && mDiagnosisSubmitBean?.prescriptionAuth == "2") {
                    CustomToast(
                        MyApplication.application, "已将治疗方案提交给${
                        MyApplication.getLeadDoctorName()
                        }医生，若${
                        MyApplication.getLeadDoctorName()
                        }医生未确认，则72小时自动失效"
                    ).show()
                    mActivity.finish()
                } else if (type != 2) {
                    sendAdvise(bean)
                }
            }, onError = {
                CustomToast(mActivity, it).show()
            })
    }


    /**
     * Builds a custom advice message from the patient data in the detail. Missing values fall back
     * to an empty name and sex "1". Diagnosis names are joined through DataUtlis.caseLisToString,
     * and the time is formatted to the minute, such as "2024-03-05 14:07".
     */
    private fun sendAdvise(bean: DoctorAdviseDetailBean?) {
        val pricescription: String? = bean?.ordMobileDiagnosisDto?.inquiryOrdId
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
        val name = bean?.usrUserReqDto?.userName ?: ""
        val sex = bean?.usrUserReqDto?.userSex ?: "1"
        val age = CommonUtil.getAge(
            bean?.usrUserReqDto?.year,
            bean?.usrUserReqDto?.month,
            bean?.usrUserReqDto?.day
        )
        val list: List<String>? = bean?.ordMobileDiagnosisDto?.preDiagnosis2?.map { it.diseaseName }
        val advise = DataUtlis.caseLisToString(list)
        val mAdviseMessage: CustomizeAdviseMessage = CustomizeAdviseMessage.obtain(
            name,
            sex,
            age,
            advise,
            time,
            pricescription,
            bean?.preCardOrdId
        )
        // Sent to the patient's group conversation. Only a successful send shows a toast and
        // closes the screen; a failure is just logged and the screen stays open.
        RongIM.getInstance().sendMessage(
            Message.obtain(
                bean?.usrUserReqDto?.targetId,
                Conversation.ConversationType.GROUP,
                mAdviseMessage
            ),
            "advise", null, object :
                IRongCallback.ISendMessageCallback {
                override fun onAttached(message: Message) {
                }

                override fun onSuccess(message: Message) {
                    NLog.i("RC_success: $message")
                    CustomToast(mActivity, "发送成功").show()
                    mActivity.finish()
                }

                override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                    NLog.e("RC_success: $errorCode")
                }
            })
    }


    /**
     * Gathers prescription ids from all five section lists of the loaded detail, in section order,
     * using an empty string for a null id. For example, two Western prescriptions and one check
     * give three entries. The result is joined by DataUtlis.caseLisToString.
     */
    private fun getAdviseIds(): String {
        val list: ArrayList<String> = arrayListOf()
        this@DoctorAdviseFragment.bean?.run {
            if (this@DoctorAdviseFragment.bean!!.ordWmResDto.ordWmFeeResDtoList.isNotEmpty())
                list.addAll(this@DoctorAdviseFragment.bean!!.ordWmResDto.ordWmFeeResDtoList.map { it1 -> it1.prescriptionOrdId ?: ""})
            if (this@DoctorAdviseFragment.bean!!.ordTcmResDto.ordTcmFeeResDtoList!!.isNotEmpty())
                list.addAll(this@DoctorAdviseFragment.bean!!.ordTcmResDto.ordTcmFeeResDtoList!!.map { it1 -> it1.ordMobilePrescription.prescriptionOrdId ?: ""})
            if (this@DoctorAdviseFragment.bean!!.ordProjectResDto.ordProjectFeeResDtoList!!.isNotEmpty())
                list.addAll(this@DoctorAdviseFragment.bean!!.ordProjectResDto.ordProjectFeeResDtoList!!.map { it1 -> it1.prescriptionOrdId ?: "" })
            if (this@DoctorAdviseFragment.bean!!.ordCheckResDto.ordCheckFeeResDtoList!!.isNotEmpty())
                list.addAll(this@DoctorAdviseFragment.bean!!.ordCheckResDto.ordCheckFeeResDtoList!!.map { it1 -> it1.prescriptionOrdId ?: ""})
            if (this@DoctorAdviseFragment.bean!!.ordInspectResDto.inspectList!!.isNotEmpty())
                list.addAll(this@DoctorAdviseFragment.bean!!.ordInspectResDto.inspectList!!.map { it1 -> it1.prescriptionOrdId ?: ""})
        }
        return DataUtlis.caseLisToString(list)
    }

    /**
     * Asks for confirmation before delete; the delete request is started before the dialog is
     * dismissed.
     */
    private fun initDeleteDialog(prescriptionOrdId: String?) {
        val builder: MessageDialog.Builder = MessageDialog.Builder(mActivity)
        builder.setMessage("确认删除？")
        builder.setCommit("删除", object : MessageDialog.OnClickListener {
            override fun onClick(dialog4: MessageDialog.Builder?) {
                delete(prescriptionOrdId!!)
                dialog4!!.dismiss()
            }
        })

        builder.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(dialog: MessageDialog.Builder?) {
                dialog!!.dismiss()
            }
        })
        builder.show()
    }

}
