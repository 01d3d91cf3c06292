/*
 * Shows one repeat-prescription application, identified by the "repeatApplyNo" extra that launch
 * puts on the intent. Each onStart fetches the detail, stores the response in info and fills the
 * patient, diagnosis, product, image and advice sections. A load error shows a retry action on the
 * progress layout. The buttons and the toolbar action post an inquiry order built from info, then
 * open either the group chat or the historical cases screen. A click before the first load
 * succeeds sends empty strings, because info is still null.
 */
package com.selnevel.www.ui.repeat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.chat.cases.HistoricalCasesActivity
import com.selnevel.www.ui.prescription.adapter.RepeatAdviseTcmAdapter
import com.selnevel.www.ui.prescription.adapter.RepeatAdviseWmAdapter
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.repeat.adapter.ProdNamesAdapter
import com.selnevel.www.ui.repeat.adapter.RepeatImgAdapter
import com.selnevel.www.ui.repeat.bean.ProdNamesBean
import com.selnevel.www.ui.repeat.bean.RepeatPrescriptionList
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.ProgressLayout
import com.selnevel.www.widget.rong.ConnectRc

import java.text.SimpleDateFormat
import java.util.Date

import com.selnevel.www.http.rx.subscribeOnMain

class RepeatPrescriptionDetailActivity : BaseUiActivity() {

    /**
     * Read once, on first use, from the extra that launch sets; it is null if the activity was
     * started without that extra.
     */
    private val repeatApplyNo by lazy { intent.getStringExtra("repeatApplyNo") }

    /**
     * Set only by a successful loadDetail; createOrdInquiry reads it, so every field there falls
     * back to a default until the first load completes.
     */
    private var info: RepeatPrescriptionList? = null

    /**
     * Values for the state argument of createOrdInquiry; only CHAT and HISTORY have a branch there
     * after the inquiry is created.
     */
    val PRESCRIPTION: Int = 1 // 开方

    val CHAT: Int = 2 // 去聊天

    val HISTORY: Int = 3 // 历史病例

    override fun initView() {
        findViewById<NestedScrollView>(R.id.nestedScrollView).isNestedScrollingEnabled = false
        findViewById<TextView>(R.id.btn_prescription).setSelected(true)
        findViewById<TextView>(R.id.btn_chat).setSelected(true)
    }

    /**
     * Puts the progress layout into its loading state; the error retry calls this again before
     * reloading, so the spinner comes back.
     */
    override fun initData() {
        super.initData()
        findViewById<ProgressLayout>(R.id.progressBar).showLoading()
    }

    /**
     * 初始化监听器
     */
    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.btn_prescription).setOnClickListener {
            createOrdInquiry(CHAT)
        }

        findViewById<TextView>(R.id.btn_chat).setOnClickListener {
            createOrdInquiry(CHAT)
        }

        // The toolbar action titled by getToolbarRightTitle also creates the inquiry first,
        // because the history screen needs the returned inquiry order id.
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener {
            createOrdInquiry(HISTORY)
        }
    }

    override fun attachChildLayoutRes(): Int = R.layout.activity_repeat_prescription_detail

    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitle(): String = "申请详情"

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun hintToolbarRight(): Boolean = false

    override fun getToolbarRightTitle(): String = "历史病历"

    override fun getToolbarRightTitleColor(): Int = R.color.color_333333

    /**
     * The request runs on every start, not once in onCreate, so the detail is fetched again when
     * the user returns from the chat or history screen.
     */
    override fun onStart() {
        super.onStart()
        loadDetail()
    }

    /**
     * Fills the screen from the response. The button row shows only when prescriptionState is 1,
     * and the prescribe button reads "继续开方" when ordState is 1. userSex "1" shows 男, and any other
     * value shows 女. A null diagnosisDate is formatted as epoch millisecond 0. An allergy or
     * adverse-reaction state of "1" shows 是 followed by the instructions in brackets, and anything
     * else shows 否. An empty remark shows 无.
     */
    private fun loadDetail() {
        //复诊申请详情
        ApiManager.apiService.getRepeatPrescriptionDetail(repeatApplyNo).subscribeOnMain(
            this,
            false,
            onSuccess = {
                info = it.data
                findViewById<ProgressLayout>(R.id.progressBar).showContent()
                findViewById<LinearLayout>(R.id.layout_btn).visibility =
                    if (info?.prescriptionState == 1) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.btn_prescription).text =
                    if (info?.ordState == 1) "继续开方" else "开方"

                findViewById<TextView>(R.id.tv_repeat_username).text =
                    info?.userName.orEmpty()
                findViewById<TextView>(R.id.tt_repeat_user_other).text =
                    "${if (info?.userSex == "1") "男" else "女"}  ${info?.userAge.orEmpty()}"
                findViewById<TextView>(R.id.tv_repeat_illness_time).text =
                    info?.illnessTime.orEmpty()
                findViewById<TextView>(R.id.tv_repeat_illness).text =
                    info?.diseaseNames.orEmpty()

                findViewById<TextView>(R.id.tv_repeat_sure_mechanism).text =
                    info?.diagnosisMechanism.orEmpty()
                findViewById<TextView>(R.id.tv_repeat_sure_time).text =
                    SimpleDateFormat("yyyy-MM-dd").format(Date(info?.diagnosisDate ?: 0))

                // 商品

                val gson = Gson()
                val lastProdNames = info?.lastProdNames.takeIf { !it.isNullOrEmpty() } ?: "[]"
                val prodList: List<ProdNamesBean> =
                    gson.fromJson(lastProdNames, object : TypeToken<List<ProdNamesBean>>() {}.type)

                if (prodList.isNotEmpty()) {
                    // The product list is parsed from the lastProdNames JSON string; a null or
                    // empty field is replaced by "[]", so it parses to an empty list and the list
                    // is hidden.
                    findViewById<RecyclerView>(R.id.recycler_prod).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_prod).adapter =
                        ProdNamesAdapter(this, prodList)
                } else {
                    findViewById<RecyclerView>(R.id.recycler_prod).visibility = View.GONE
                }

                val lastProdPicUrls =
                    info?.lastProdPicUrls?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()

                val imageList = ArrayList(lastProdPicUrls)

                if (imageList.isNotEmpty()) {
                    // lastProdPicUrls is split on commas and empty pieces are dropped. For
                    // example, "a.jpg,,b.jpg," gives two images. A null field gives an empty list,
                    // and the picture section is hidden.
                    findViewById<LinearLayout>(R.id.layout_medication_pic).visibility =
                        View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_medication_pic).adapter =
                        RepeatImgAdapter(this, imageList)
                } else {
                    findViewById<LinearLayout>(R.id.layout_medication_pic).visibility = View.GONE
                }

                findViewById<TextView>(R.id.tv_repeat_allergy).text =
                    if (info?.allergyState == "1") "是 (${info?.allergyInstructions.orEmpty()})" else "否"
                findViewById<TextView>(R.id.tv_bad_reaction).text =
                    if (info?.adversReactionState == "1") "是 (${info?.adversReactionInstructions.orEmpty()})" else "否"
                findViewById<TextView>(R.id.tv_other_explain).text =
                    info?.remark.takeIf { !it.isNullOrEmpty() } ?: "无"

                if (info?.pageDto != null) {
                    // The advice block is hidden only when both the TCM and the WM fee lists are
                    // null or empty. For example, an empty TCM list with one WM entry keeps the
                    // block visible but hides the TCM list.
                    findViewById<LinearLayout>(R.id.layout_advise).visibility =
                        if(info?.pageDto?.ordTcmResDto?.ordTcmFeeResDtoList.isNullOrEmpty() && info?.pageDto?.ordWmResDto?.ordWmFeeResDtoList.isNullOrEmpty()) View.GONE else View.VISIBLE
                    // Each list is shown or hidden on its own, so an empty TCM list leaves only
                    // the western list inside the block.
                    if (!info?.pageDto?.ordTcmResDto?.ordTcmFeeResDtoList.isNullOrEmpty()) {
                        findViewById<RecyclerView>(R.id.recycler_doctor_advise_china).visibility =
                            View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_doctor_advise_china).adapter =
                            RepeatAdviseTcmAdapter(
                                this,
                                info?.pageDto?.ordTcmResDto?.ordTcmFeeResDtoList
                            )
                    } else {
                        findViewById<RecyclerView>(R.id.recycler_doctor_advise_china).visibility =
                            View.GONE
                    }

                    if (!info?.pageDto?.ordWmResDto?.ordWmFeeResDtoList.isNullOrEmpty()) {
                        findViewById<RecyclerView>(R.id.advise_west_view).visibility = View.VISIBLE
                        // The adapter gets a flat list. The wmList of every WM fee entry is
                        // appended in order, so entries holding 2 and 3 items give 5 rows, and an
                        // entry with a null wmList adds nothing.
                        val wmList = ArrayList<OrdMobileWmFeeDetailDto>()
                        info?.pageDto?.ordWmResDto?.ordWmFeeResDtoList?.forEach {
                            wmList.addAll(it.wmList ?: ArrayList())
                        }
                        findViewById<RecyclerView>(R.id.advise_west_view).adapter =
                            RepeatAdviseWmAdapter(this, wmList)
                    } else {
                        findViewById<RecyclerView>(R.id.advise_west_view).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.layout_advise).visibility = View.GONE
                }

            },
            onError = {
                findViewById<ProgressLayout>(R.id.progressBar).showError(it) {
                    // Retry puts the progress layout back into its loading state and requests the detail again.
                    initData()
                    loadDetail()
                }
            },
        )
    }

    /**
     * 创建问诊需求
     */
    private fun createOrdInquiry(state: Int) {
        // The fields come from the last loaded detail. Any field that is null, including every
        // field before info is set, is sent as an empty string.
        ApiManager.apiService.createOrdInquiry(
            info?.repeatApplyOrdId  ?: "",
            info?.brandId ?: "",
            info?.userId ?: "",
            info?.payHosId ?: "",
            info?.userName ?: ""
        ).subscribeOnMain(
            context = this,
            onSuccess = { it ->

                val inquiryOrdId = it.data?.inquiryOrdId

                if (state == CHAT) {
                    // Conversation data handed to the group chat. Missing values take defaults:
                    // userId "0", sex "0", buyType 0, state 0 and orderTime 0. The order id is the
                    // inquiryOrdId just returned, which may be null.
                    val bundle = Bundle()
                    bundle.putSerializable(
                        "conversationInfo", CustomConversationList(
                            age = info?.userAge,
                            brandId = info?.brandId,
                            buyType = it.data?.buyType ?: 0,
                            targetId = info?.ryGroupId ?: "",
                            ryUserId = info?.ryUserId ?: "",
                            userId = info?.userId ?: "0",
                            patientName = info?.userName,
                            sex = info?.userSex ?: "0",
                            state = it.data?.ordState?:0,
                            leadId = info?.doctorId ?: "",
                            mSelf = "1",
                            orderTime = info?.createDate ?: 0,
                            payOrderId = inquiryOrdId
                        )
                    )

                    // Opens the group chat keyed by ryGroupId, with the patient name and avatar,
                    // and passes the bundle above along.
                    ConnectRc.startChatGroup(
                        this,
                        info?.ryGroupId,
                        info?.userName,
                        info?.headImgUrl,
                        bundle
                    )

                } else if (state == HISTORY) {
                    // Passes user, brand and the new inquiry order id, with each null replaced by
                    // an empty string. A state other than CHAT or HISTORY does nothing after the
                    // order is created.
                    HistoricalCasesActivity.launch(
                        this,
                        info?.userId.orEmpty(),
                        info?.brandId.orEmpty(),
                        inquiryOrdId.orEmpty()
                    )
                }
            },
            onError = {
                CustomToast(this, it).show()
            }
        )
    }

    companion object {
        /**
         * Entry point for other screens. context.run makes startActivity resolve on the given
         * context, which receives the explicit intent carrying the application number.
         */
        fun launch(context: Context, repeatApplyNo: String) = context.run {
            startActivity(
                Intent(
                    context,
                    RepeatPrescriptionDetailActivity::class.java
                ).putExtra("repeatApplyNo", repeatApplyNo)
            )
        }
    }
}
