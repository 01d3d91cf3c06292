/*
 * Loads one visit template by id and shows its items in a RecyclerView through VisitDetailAdapter.
 * The user picks a start date, then sends the plan. If a patient id was passed in, sending creates
 * a task directly; otherwise it opens SelectPatientActivity. The save button adds the template to
 * the user's own templates or removes it, depending on mVisitInfo.isRel. mVisitInfo and
 * templateInfo stay null until the detail request succeeds, and each button checks for that before
 * doing anything.
 */
package com.selnevel.www.ui.visit

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.visit.adapter.VisitDetailAdapter
import com.selnevel.www.ui.visit.bean.VisitInfo
import com.selnevel.www.ui.visit.bean.VisitJson
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.NavKeyUtils
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.PickerUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

class CreateVisitPlanActivity : BaseUiActivity() {

    /**
     * Read lazily from the intent. getStringExtra gives null when the extra is absent.
     */
    private val visitTemplateId by lazy { intent.getStringExtra("visitTemplateId") }

    /**
     * Set in initView. When it is non-null, sending creates the task for this one user; when it is
     * null, sending goes to patient selection.
     */
    private var userId: String? = null

    /**
     * pickerUtil serves only the start-date view. optionUtil is a separate instance handed to the
     * adapter.
     */
    private var pickerUtil: PickerUtil? = null
    private var optionUtil: PickerUtil? = null
    private var mAdapter: VisitDetailAdapter? = null

    /**
     * Stays null until a date has been picked, and the send button refuses to proceed while it is
     * null.
     */
    private var startTime: String? = null

    companion object {
        /**
         * Passing a null userId makes the send button open patient selection instead of posting a
         * task.
         */
        fun launch(context: Context, visitTemplateId: String, userId: String?) {
            context.startActivity(
                Intent(
                    context,
                    CreateVisitPlanActivity::class.java
                ).putExtra("visitTemplateId", visitTemplateId)
                    .putExtra("userId", userId)
            )
        }
    }

    /**
     * Parsed from mVisitInfo.templateJson. Before sending, its templateJson list is replaced with
     * the adapter's current list.
     */
    private var templateInfo: VisitJson? = null

    /**
     * Raw detail from the server. isRel == 1 puts the save button in its remove state.
     */
    private var mVisitInfo: VisitInfo? = null

    override fun getToolbarTitle(): String {
        return "新建随访计划"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    /**
     * Both pickers must exist before the request returns, because initAdapter dereferences
     * optionUtil with !!.
     */
    override fun initView() {
        userId = intent.getStringExtra("userId")

        pickerUtil = PickerUtil()
        optionUtil = PickerUtil()

        getVisitDetailData()
    }

    private fun getVisitDetailData() {
        ApiManager.getApiService().getVisitDetail(visitTemplateId)
            .subscribeOnMain(
                this,
                false,
                {
                    mVisitInfo = it.data
                    // Gson returns null for a null JSON string, so templateInfo can be null and
                    // the adapter then receives a null list.
                    templateInfo = Gson().fromJson(it.data?.templateJson, VisitJson::class.java)
                    initAdapter(templateInfo)
                    // The colour and label follow isRel: 1 gives grey with the remove text,
                    // anything else gives the darker colour with the add text. saveTemplate and
                    // cancelCollect set the same pairs.
                    findViewById<TextView>(R.id.btn_save).setTextColor(
                        ContextCompat.getColor(
                            this,
                            if (mVisitInfo != null && mVisitInfo?.isRel == 1) R.color.color_C8C8C8 else R.color.color_636363
                        )
                    )
                    findViewById<TextView>(R.id.btn_save).text =
                        if (mVisitInfo != null && mVisitInfo?.isRel == 1) "移除我的模板" else "添加到我的模板"
                },
                null,
                {
                    // On failure only a toast is shown. Both fields stay null, so the save and
                    // send buttons show their missing-info toast.
                    CustomToast(this, it).show()
                })
    }

    /**
     * 开始时间选择
     */
    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tv_plan_start_time).setOnClickListener {
            // The picker writes the chosen date into the TextView itself, and the dismiss callback
            // reads it back from there.
            pickerUtil!!.initLunarPicker(
                this,
                findViewById(R.id.tv_plan_start_time),
                NavKeyUtils.DissDialogShowNavKey {
                    // The same text goes to startTime and to the adapter, so both hold the
                    // identical string.
                    startTime = findViewById<TextView>(R.id.tv_plan_start_time).text.toString()
                    mAdapter?.setStartTime(
                        findViewById<TextView>(R.id.tv_plan_start_time).text.toString()
                    )
                })
        }

        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            if (mVisitInfo == null) {
                CustomToast(this, "暂无随访信息").show()
                return@setOnClickListener
            }
            // The button toggles: a template already linked (isRel 1) is removed after
            // confirmation, otherwise it is saved.
            if (mVisitInfo?.isRel == 1) {
                // Removal needs privateTemplateId for the delete call, so without it the tap does
                // nothing.
                if (mVisitInfo?.privateTemplateId != null) {
                    cancelDialog()
                }
            } else {
                saveTemplate()
            }
        }

        findViewById<TextView>(R.id.btn_send).setOnClickListener {
            if (startTime == null) {
                CustomToast(this, "请选择开始时间").show()
                return@setOnClickListener
            }
            if (mVisitInfo == null) {
                CustomToast(this, "暂无随访信息").show()
                return@setOnClickListener
            }
            // Rows may have been edited in the adapter. Writing them back and reserialising into
            // mVisitInfo.templateJson means both createTask and SelectPatientActivity receive the
            // edited content.
            templateInfo?.templateJson = mAdapter?.list ?: mutableListOf()
            mVisitInfo?.templateJson = Gson().toJson(templateInfo)
            if (userId != null) {
                createTask()
            } else {
                // Both values were checked for null just above, so the !! operators hold here.
                SelectPatientActivity.launch(
                    this,
                    startTime!!, mVisitInfo!!
                )
            }
        }
    }

    private fun createTask() {
        // The body mirrors the template fields. Missing values fall back to 0 or "".
        val hashMap: HashMap<String, Any> = hashMapOf()
        hashMap["doctorId"] = GlobalParam.getUserInfo()?.id ?: 0
        hashMap["startTime"] = startTime ?: ""
        hashMap["taskSource"] = 1
        hashMap["templateDateType"] = mVisitInfo?.templateDateType ?: ""
        // A one-element list. This method is reached only when userId is non-null.
        hashMap["userIds"] = arrayListOf(
            userId ?: ""
        )
        hashMap["visitTemplateId"] = mVisitInfo?.visitTemplateId ?: ""
        hashMap["templateJson"] = mVisitInfo?.templateJson ?: ""

        ApiManager.getApiService().addVisitTask(
            Gson().toJson(hashMap).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).subscribeOnMain(
            this,
            false,
            {
                // The application context is used because the activity finishes shortly after.
                CustomToast(MyApplication.application, "发送成功").show()
                // Posts a null payload under this key so that any observer of it is notified.
                LiveEventBus.get().with("finish_visit_activity")
                    .postValue(null)
                // Finishing is delayed by 500 ms.
                RxTimerUtil.postDelay(500L) {
                    finish()
                }
            },
            null,
            {
                CustomToast(MyApplication.application, it).show()
            })
    }

    /***
     * hospitalDepartId 科室编号
     * srcUser.firstDepartmentId 第一科室
     * srcUser.secondDepartmentId第二科室
     */
    private fun saveTemplate() {
        // The user's department ids are added by getHospitalDepartId.
        val hashMap: HashMap<String, Any> = hashMapOf()
        hashMap["doctorId"] = GlobalParam.getUserInfo()?.id ?: 0
        hashMap["visitTemplateType"] = 0
        hashMap["visitTemplateName"] = mVisitInfo?.visitTemplateName ?: ""
        hashMap["templateDateType"] = mVisitInfo?.templateDateType ?: ""
        hashMap["parentTemplateId"] = mVisitInfo?.parentTemplateId ?: ""
        hashMap["templateJson"] = mVisitInfo?.templateJson ?: ""
        hashMap["hospitalDepartId"] = getHospitalDepartId() ?: ""
        ApiManager.getApiService().saveOrUpdateVisitTemplate(
            Gson().toJson(hashMap).toRequestBody("application/json;charset=utf-8".toMediaType())
        ).subscribeOnMain(
            this,
            false,
            {
                CustomToast(this, "已添加到我的模板").show()
                // The local state is updated so that the next tap takes the removal path without
                // refetching. The id comes from the response, or "" when it is missing.
                mVisitInfo?.isRel = 1
                mVisitInfo?.privateTemplateId = it.data?.visitTemplateId ?: ""
                findViewById<TextView>(R.id.btn_save).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_C8C8C8
                    )
                )
                findViewById<TextView>(R.id.btn_save).text =
                    "移除我的模板"
                // Observers of this key are told that the user's template list changed.
                LiveEventBus.get().with("my_visit_refresh").postValue(null)
            },
            null,
            {
                CustomToast(this, it).show()
            })
    }

    private fun cancelCollect() {
        // Deletes by the private copy's id, not by visitTemplateId.
        ApiManager.getApiService().deleteVisitTemplate(mVisitInfo?.privateTemplateId ?: "")
            .subscribeOnMain(
                this,
                false,
                {
                    CustomToast(this, "取消添加").show()
                    // Resetting to 0 makes the next tap save again. privateTemplateId is left
                    // unchanged and is overwritten by the next save.
                    mVisitInfo?.isRel = 0
                    findViewById<TextView>(R.id.btn_save).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_636363
                        )
                    )
                    findViewById<TextView>(R.id.btn_save).text =
                        "添加到我的模板"
                    LiveEventBus.get().with("my_visit_refresh").postValue(null)
                },
                null,
                {
                    CustomToast(this, it).show()
                })
    }

    private fun cancelDialog() {
        // Confirm dismisses the dialog and then calls cancelCollect. Cancel only dismisses.
        val builder = MessageDialog.Builder(this)
        builder.setMessage("是否从我的随访模板中移除？")
        builder.setCommit("确定", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                cancelCollect()
            }
        })
        builder.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
            }
        })
        builder.show()
    }

    /**
     * Collects up to two ids, first department before second, and skips whichever is null. The
     * list is joined by DataUtlis.caseLisToString.
     */
    private fun getHospitalDepartId(): String? {
        val ll = arrayListOf<String>()
        if (GlobalParam.getUserInfo()?.srcUser?.firstDepartmentId != null) {
            ll.add(GlobalParam.getUserInfo()?.srcUser?.firstDepartmentId ?: "")
        }
        if (GlobalParam.getUserInfo()?.srcUser?.secondDepartmentId != null) {
            ll.add(GlobalParam.getUserInfo()?.srcUser?.secondDepartmentId ?: "")
        }
        return DataUtlis.caseLisToString(ll)
    }

    /**
     * The first call builds the adapter and attaches it. Later calls swap the list and redraw
     * everything with notifyDataSetChanged.
     */
    private fun initAdapter(templateInfo: VisitJson?) {
        if (mAdapter == null) {
            mAdapter = VisitDetailAdapter(
                this,
                mVisitInfo?.articleUrl ?: "",
                templateInfo?.templateDateType ?: "",
                templateInfo?.templateJson,
                optionUtil!!
            )
            // Adds 12 dp of bottom padding, converted to pixels, when the adapter is first
            // attached.
            findViewById<RecyclerView>(R.id.recycler_visit).setPadding(
                0,
                0,
                0,
                ScreenUtil.dip2px(
                    this, 12f
                )
            )
            findViewById<RecyclerView>(R.id.recycler_visit).adapter = mAdapter
        } else {
            mAdapter?.list = templateInfo?.templateJson
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_create_visit_plan
    }
}
