/*
 * Lets a doctor write diagnoses and a treatment opinion for a patient. With no DiagnosisSubmitBean
 * passed in it creates a new quick diagnosis; with one it loads and edits the saved diagnosis.
 * Diagnoses are held in list and shown by an adapter whose last row is a footer that opens a
 * search panel. Entries come from search results or from typed free text, and each content row can
 * delete itself. Submitting posts the list and opinion as JSON. In edit mode the screen then
 * closes; otherwise a dialog offers order types, and a chosen type passes a permission check and a
 * source-hospital lookup before the matching order screen opens and this one finishes. list is
 * created in initView and dereferenced with !! elsewhere, so initView must run before any listener
 * fires.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.ui.prescription.adapter.DiagnosisSearchAdapter
import com.selnevel.www.ui.prescription.bean.AdviseInfo
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.prescription.bean.OrdCheckResDto
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.ui.prescription.bean.OrdProjectResDto
import com.selnevel.www.ui.prescription.bean.PrescriptionAuthEnum
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.DiagnosisDialog
import com.selnevel.www.widget.MaxHeightRecyclerView
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.ProgressLayout
import com.selnevel.www.widget.SimpleDividerItemDecoration

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import com.selnevel.www.http.rx.subscribeOnMain

/**
 *开方，编辑
 */
class EditFastOpenPrescribeActivity : BaseUiActivity() {
    /**
     * Created lazily by the first initAdapter call and reused afterwards, so the divider
     * decoration is added only once.
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null
    /**
     * The diagnoses shown above the footer row and sent as preDiagnosis2 on save; rows are added
     * by search picks and free text, and removed by each row's delete button.
     */
    private var list: ArrayList<DiagnosisBean>? = null
    private var mSearchAdapter: DiagnosisSearchAdapter? = null
    /**
     * Read from the launch intent; its brandId, userId and userName feed the load, save and
     * permission requests, with empty-string fallbacks when it or a field is null.
     */
    private var patientData: PatientData? = null
    /**
     * Non-null only in edit mode; it switches the submit button text, the back-dialog message and
     * what happens after a successful save.
     */
    private var diagnosisSubmitBean: DiagnosisSubmitBean? = null
    /**
     * Filled only from the edit-mode load response and sent back on save only when non-null, so a
     * new diagnosis omits the key entirely.
     */
    private var inquiryOrdId: String? = null
    /**
     * Same rule as inquiryOrdId: set by the edit-mode load and included in the save request only
     * when known.
     */
    private var diagnoseId: String? = null
    /**
     * launch is the entry point; both extras are read back in initView under the same keys, so the
     * key strings must match there.
     */
    companion object {
        /**
         * @param patientData 患者信息
         * @param diagnosisSubmitBean 保存后的返回信息
         */
        fun launch(
            context: Context,
            patientData: PatientData,
            diagnosisSubmitBean: DiagnosisSubmitBean? = null
        ) {
            // A null diagnosisSubmitBean is still put as an extra, and initView's safe cast then
            // yields null, which selects create mode.
            context.startActivity(
                Intent(
                    context,
                    EditFastOpenPrescribeActivity::class.java
                ).putExtra(
                    "patientData",
                    patientData
                ).putExtra(
                    "diagnosisSubmitBean",
                    diagnosisSubmitBean
                )
            )
        }
    }

    /**
     * Reads the intent extras, starts the edit-mode load if needed, prepares the search list and
     * attaches the diagnosis adapter through initAdapter.
     */
    override fun initView() {
        findViewById<MaxHeightRecyclerView>(R.id.recycler_diagnosis).isNestedScrollingEnabled =
            false
        list = arrayListOf()

        // The safe cast turns a missing or wrong-typed extra into null instead of throwing.
        patientData = intent.getSerializableExtra("patientData") as? PatientData
        diagnosisSubmitBean =
            intent.getSerializableExtra("diagnosisSubmitBean") as? DiagnosisSubmitBean
        //编辑
        if (diagnosisSubmitBean != null) {
            // Edit mode hides the back-to-modify button and relabels submit, while the rest of the
            // screen stays shared with create mode.
            findViewById<TextView>(R.id.btn_up).visibility = View.GONE
            findViewById<TextView>(R.id.btn_submit).text = "保存"
            ApiManager.apiService.getQuickOrdDiagnose(
                diagnosisSubmitBean?.inquiryOrdId ?: "",
                patientData?.brandId ?: "",
                patientData?.userId ?: ""
            ).subscribeOnMain(this, onSuccess = {
                val data = it.data
                inquiryOrdId = data?.inquiryOrdId
                diagnoseId = data?.diagnoseId
                findViewById<AppCompatEditText>(R.id.edt_opinion).setText(data?.treatmentAdvice ?: "")
                list!!.addAll(data?.preDiagnosis2 ?: arrayListOf())
                initAdapter()
            }, onError = {
                CustomToast(this, it).show()
            })
        }

        findViewById<MaxHeightRecyclerView>(R.id.recycler_diagnosis).isNestedScrollingEnabled =
            false

        findViewById<RecyclerView>(R.id.recycler_search).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_search).addItemDecoration(
            SimpleDividerItemDecoration(
                this
            )
        )
        // Creates and attaches the diagnosis adapter at once, so the footer row is visible even
        // before any diagnosis exists.
        initAdapter()
    }


    /**
     * 诊断搜索
     */
    private fun search(keyword: String) {
        ApiManager.apiService.searchDisease(keyword).subscribeOnMain(this, false, onSuccess = {
            val data = it.data
            if (data.isNullOrEmpty()) {
                findViewById<ProgressLayout>(R.id.searchProgressLayout).showEmpty("暂无诊断")
            } else {
                findViewById<ProgressLayout>(R.id.searchProgressLayout).showContent()
                initSearchAdapter(data)
            }
        }, onError = { errorMsg ->
            findViewById<ProgressLayout>(R.id.searchProgressLayout).showError(errorMsg) {

            }
        })
    }

    /**
     * Wires the search box, close, add, submit and back-to-modify buttons. Several of them share
     * the same close-search sequence: hide layout_search, clear the text, then close the keyboard.
     */
    override fun initListener() {
        super.initListener()

        //搜索
        findViewById<EditText>(R.id.edt_medicine_search).addTextChangedListener(object :
            TextWatcher {
            // Clearing the search text with setText("") from other handlers also lands here with
            // an empty string, which empties the search result adapter.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    search(s.toString())
                } else {
                    mSearchAdapter?.clearData()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        //软键盘完成监听
        findViewById<EditText>(R.id.edt_medicine_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning true consumes the Done action whether or not anything is added; every
                // other action returns false and is left to the default handling.
                val diagnosis = CommonUtil.replaceSpace(
                    findViewById<EditText>(R.id.edt_medicine_search).text.toString()
                )
                // If CommonUtil.replaceSpace leaves an empty string, no empty diagnosis row is
                // added.
                if (diagnosis.isEmpty()) {
                    return@setOnEditorActionListener true
                }

                // Typed text is added as a free-text diagnosis with no disease id. The same form is used by the done button.
                list!!.add(DiagnosisBean(diseaseId = null, diseaseName = diagnosis))
                initAdapter()
                //搜索布局是否显示
                if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
                    findViewById<EditText>(R.id.edt_medicine_search).setText("")
                    KeyBoardUtil.closeKeyBord(findViewById<EditText>(R.id.edt_medicine_search), this)
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        //关闭
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            // Closing only acts while the search panel is visible and leaves list unchanged,
            // discarding any typed text.
            if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
                //搜索添加
                findViewById<EditText>(R.id.edt_medicine_search).setText("")
                KeyBoardUtil.closeKeyBord(findViewById<EditText>(R.id.edt_medicine_search), this)
            }
        }
        //添加
        findViewById<TextView>(R.id.btn_done).setOnClickListener {
            // Mirrors the keyboard Done handler, so typed text can be added with either control.
            val diagnosis = CommonUtil.replaceSpace(
                findViewById<EditText>(R.id.edt_medicine_search).text.toString()
            )
            if (diagnosis.isEmpty()) {
                return@setOnClickListener
            }

            list!!.add(DiagnosisBean(diseaseId = null, diseaseName = diagnosis))
            initAdapter()
            //搜索布局是否显示
            if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
                //搜索添加
                findViewById<EditText>(R.id.edt_medicine_search).setText("")
                KeyBoardUtil.closeKeyBord(findViewById<EditText>(R.id.edt_medicine_search), this)
            }
        }

        //提交保存
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // Blocks saving with no diagnoses. The treatment opinion may be empty.
            if (list.isNullOrEmpty()) {
                CustomToast(this, "请填写诊断").show()
                return@setOnClickListener
            }
            saveOrUpdateQuick() //保存
        }
        //返回修改
        findViewById<TextView>(R.id.btn_up).setOnClickListener {
            // Goes through this activity's onBackPressed override, so it can close the search
            // panel or ask for confirmation instead of leaving at once.
            onBackPressed()
        }
    }

    /**
     * 快速保存
     */
    private fun saveOrUpdateQuick() {
        // Builds the request body as a map that Gson serializes to JSON. The ids go in only when
        // known, while the patient fields fall back to empty strings.
        val params = hashMapOf<String, Any?>()
        if (diagnoseId != null) {
            params["diagnoseId"] = diagnoseId
        }
        if (inquiryOrdId != null) {
            params["inquiryOrdId"] = inquiryOrdId
        }
        params["userId"] = patientData?.userId ?: ""
        params["brandId"] = patientData?.brandId ?: ""
        params["userName"] = patientData?.userName ?: ""
        // The whole list is serialized, including free-text entries whose diseaseId is null.
        params["preDiagnosis2"] = this.list!!
        params["treatmentAdvice"] = CommonUtil.replaceSpace(findViewById<AppCompatEditText>(R.id.edt_opinion).text.toString())

        val json = Gson().toJson(params)
        ApiManager.apiService.saveOrUpdateQuick(
            json.toRequestBody("application/json;charset=utf-8".toMediaType())
        ).subscribeOnMain(this, onSuccess = {
            if (diagnosisSubmitBean != null) {
                finish()
            } else {
                LiveEventBus.get().with("refresh_conversation_diagnosis").postValue("")
                MyApplication.prescriptionAuth = "0"
                it.data?.age = patientData?.age ?: ""
                it.data?.userSex = patientData?.userSex ?: "0"
                it.data?.leadId = GlobalParam.userInfo?.id.toString()
                it.data?.usrUserReqDto = patientData
                initSaveDialog(it.data) //保存的弹框
            }
        }, onError = {
            CustomToast(this, it).show()
        })
    }

    /**
     * 诊断搜索结果
     */
    private fun initSearchAdapter(datas: List<DiagnosisBean>) {
        mSearchAdapter = DiagnosisSearchAdapter(this, datas) {
            //搜索布局是否显示
            if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
                //搜索添加
                findViewById<EditText>(R.id.edt_medicine_search).setText("")
            }

            list!!.add(it)

            initAdapter()
        }

        findViewById<RecyclerView>(R.id.recycler_search).adapter = mSearchAdapter
    }



    /**
     * The footer and content view type values; FOOT is 0 and CONTENT is 1, and getItemViewType
     * compares positions against them.
     */
    object ItemType {
        /**
         * 尾布局
         */
        val FOOT = 0

        /**
         * 诊断内容
         */
        var CONTENT = 1
            /**
             * The private setter keeps CONTENT read-only outside ItemType even though it is
             * declared var.
             */
            private set
    }

    /**
     * On the first call it builds the adapter, adds one divider and attaches it to
     * recycler_diagnosis. Later calls only call notifyDataSetChanged, so every change to list must
     * be followed by this call or by a notify on mAdapter.
     */
    private fun initAdapter() {
        if (mAdapter == null) {
            mAdapter = object : RecyclerView.Adapter<ViewHolder>() {

                // The footer is always the last position, (size + 1) - 1 = size. With 2 diagnoses
                // there are 3 rows: positions 0 and 1 are content, and position 2 is the footer. A
                // null list gives position 0 as the footer.
                override fun getItemViewType(position: Int) = if (position == (list?.size?.plus(1)
                        ?: 1) - 1
                ) ItemType.FOOT else ItemType.CONTENT

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val holder = if (viewType == ItemType.FOOT) ViewHolder(
                        LayoutInflater.from(this@EditFastOpenPrescribeActivity)
                            .inflate(R.layout.item_diagnosis_foot, parent, false)
                    )
                    else ViewHolder(
                        LayoutInflater.from(this@EditFastOpenPrescribeActivity)
                            .inflate(R.layout.item_diagnosis_content, parent, false)
                    )

                    return holder
                }

                // One row per diagnosis plus the footer, so an empty or null list still shows one
                // row.
                override fun getItemCount(): Int {
                    if (list != null) {
                        return 1 + list!!.size
                    }
                    return 1
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val viewType = getItemViewType(position)
                    if (viewType == ItemType.FOOT) {
                        // Tapping the footer opens the search panel only when it is hidden. It
                        // sets the add button text, focuses the search box and opens the keyboard.
                        holder.itemView.setOnClickListener {
                            //搜索布局是否显示
                            if (findViewById<ConstraintLayout>(R.id.layout_search).visibility != View.VISIBLE) {
                                findViewById<TextView>(R.id.btn_done).text = "完成"
                                findViewById<ConstraintLayout>(R.id.layout_search).visibility =
                                    View.VISIBLE

                                findViewById<EditText>(R.id.edt_medicine_search).requestFocus()
                                KeyBoardUtil.openKeyBord(
                                    findViewById<EditText>(R.id.edt_medicine_search),
                                    this@EditFastOpenPrescribeActivity
                                )
                            }

                        }
                    } else if (viewType == ItemType.CONTENT) {
                        // Content positions run from 0 to size - 1, so position indexes list
                        // directly.
                        val bean = list?.get(position)
                        holder.itemView.findViewById<TextView>(R.id.tv_diagnosis).text =
                            bean?.diseaseName ?: ""

                        holder.itemView.findViewById<ImageButton>(R.id.delete_diagnosis)
                            .setOnClickListener {
                                // Removes the bound bean, then refreshes the whole list so the
                                // positions, footer included, are rebuilt.
                                list!!.remove(bean)
                                mAdapter!!.notifyDataSetChanged()
                            }

                    }
                }
            }
            findViewById<MaxHeightRecyclerView>(R.id.recycler_diagnosis).addItemDecoration(
                SimpleDividerItemDecoration(
                    this
                )
            )
            findViewById<MaxHeightRecyclerView>(R.id.recycler_diagnosis).adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * A bare holder; the rows look up their views through itemView when they are bound.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Back first closes an open search panel. If both the opinion and list are empty it leaves at
     * once; otherwise it asks for confirmation through initClickDialog.
     */
    override fun onBackPressed() {
        //搜索布局是否显示
        if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
            //搜索添加
            findViewById<EditText>(R.id.edt_medicine_search).setText("")
        } else {
            if (findViewById<AppCompatEditText>(R.id.edt_opinion).text.toString().isEmpty() &&
                list!!.isEmpty()
            ) {
                super.onBackPressed()
            } else {
                initClickDialog()
            }
        }
    }

    /**
     * 退出弹框提醒
     */
    private fun initClickDialog() {
        // The message depends on edit mode. Confirm dismisses and finishes without saving; cancel
        // only dismisses.
        val builder = MessageDialog.Builder(this)
        builder.setMessage(
            if (diagnosisSubmitBean != null) {
                "是否确定退出？"
            } else "您还未开处方/诊疗，是否确定退出？"
        )
        builder.setCommit("确定", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                finish()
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
     * 暂存的弹框
     */
    private fun initSaveDialog(bean: DiagnosisSubmitBean?) {
        // createState from the saved bean picks the dialog's variant, defaulting to 4 when the
        // bean or the field is null.
        val builder = DiagnosisDialog.Builder(this, bean?.createState ?: 4)

        builder.setLaunch(object : DiagnosisDialog.ClickView {
            override fun setOnClick(str: String) {
                // The chosen option label decides the flow in getPrescriptionAuth and
                // selectProdSourceHospital, so these labels must match the strings compared there.
                getPrescriptionAuth(str, bean)
                builder.dismiss()
            }

        })

        builder.setCommit {
            builder.dismiss()
            // Runs after a create-mode save, when list is non-empty, so onBackPressed shows the
            // exit confirmation rather than closing directly.
            onBackPressed()
        }
        builder.setCancel {
            builder.dismiss()
        }
        builder.show()
    }

    /**
     * 授权弹框
     */
    private fun initNoPrescriptionDialog() {
        // Shown when the permission check for the chosen order type fails; it has only an
        // acknowledge button that dismisses it.
        val builder = MessageDialog.Builder(this)
        builder.setMessage("抱歉，您没有该处方权限\n如有问题，请联系客服。")
        builder.setHintCancel(true)
        builder.setCommit("知道了", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
            }
        })
        builder.show()
    }

    /**
     * 获取权限
     */
    private fun getPrescriptionAuth(str: String, bean: DiagnosisSubmitBean?) {
        // The current user id is sent as both the second and third argument. prescriptionAuth is a
        // comma-separated list and the type must match one element exactly: for "A,B", B passes
        // and C does not. Only the two medicine options are checked; the other labels go straight
        // to the hospital lookup.
        ApiManager.apiService.getPrescriptionAuth(
            patientData?.brandId
                ?: "", GlobalParam.userInfo?.id.toString(), GlobalParam.userInfo?.id.toString()
        ).subscribeOnMain(this, onSuccess = {
            val prescriptionAuth = it.data?.prescriptionAuth
            when (str) {
                "西/成药" -> { //西药
                    val type = PrescriptionAuthEnum.WM.type
                    if (prescriptionAuth.isNullOrEmpty() || !prescriptionAuth.split(",")
                            .contains(type)
                    ) {
                        initNoPrescriptionDialog()
                    } else {
                        selectProdSourceHospital(str, bean)
                    }
                }
                "中草药" -> { //中医
                    val type = PrescriptionAuthEnum.TCM.type
                    if (prescriptionAuth.isNullOrEmpty() || !prescriptionAuth.split(",")
                            .contains(type)
                    ) {
                        initNoPrescriptionDialog()
                    } else {
                        selectProdSourceHospital(str, bean)
                    }
                }
                else -> {
                    selectProdSourceHospital(str, bean)
                }
            }
        }, onError = {
            CustomToast(this, it).show()
        })
    }

    /**
     * Looks up the product source hospital for the saved order and opens the order screen that
     * matches str. Each screen gets an AdviseInfo holding the patient ids, the hospital id and
     * source type, and an empty order DTO. After the when block, both finish events are posted and
     * this screen finishes, even when str matches no branch.
     */
    private fun selectProdSourceHospital(str: String, bean: DiagnosisSubmitBean?) {
        // Missing inquiryOrdId is sent as an empty string. On error only a toast is shown, and
        // this screen stays open.
        ApiManager.apiService.selectProdSourceHospital(
            bean?.inquiryOrdId ?: ""
        ).subscribeOnMain(this, onSuccess = { it1 ->
            when (str) {
                "西/成药" -> {
                    //西医处方
                    WesternMedicineActivity.launch(
                        this,
                        WesternMedicineActivity.NEW,
                        AdviseInfo(
                            brandId = patientData?.brandId ?: "",
                            userId = patientData?.userId ?: "",
                            targetId = patientData?.targetId ?: "",
                            inquiryOrdId = bean?.inquiryOrdId ?: "",
                            prodSourceHosId = it1.data?.hospitalId,
                            mDiagnosisSubmitBean = bean,
                            prodSourceType = it1.data?.prodSourceType
                        ),
                        OrdMobileWmDto()
                    )
                }
                "中草药" -> {
                    //中医处方
                    CHHerbalMedicineActivity.launch(
                        this,
                        CHHerbalMedicineActivity.NEW,
                        AdviseInfo(
                            brandId = patientData?.brandId ?: "",
                            userId = patientData?.userId ?: "",
                            targetId = patientData?.targetId ?: "",
                            inquiryOrdId = bean?.inquiryOrdId ?: "",
                            prodSourceHosId = it1.data?.hospitalId,
                            mDiagnosisSubmitBean = bean,
                            prodSourceType = it1.data?.prodSourceType
                        ),
                        OrdMobileTcmDto()
                    )
                }
                "治疗" -> {
                    //治疗
                    TreatmentActivity.launch(
                        this,
                        CheckoutActivity.NEW,
                        info = AdviseInfo(
                            targetId = patientData?.targetId ?: "",
                            userId = patientData?.userId ?: "",
                            brandId = patientData?.brandId ?: "",
                            prodSourceHosId = it1.data?.hospitalId,
                            mDiagnosisSubmitBean = bean,
                            inquiryOrdId = bean?.inquiryOrdId ?: "",
                            prodSourceType = it1.data?.prodSourceType
                        ),
                        OrdProjectResDto()
                    )
                }
                "检验" -> {
                    //检验
                    CheckoutActivity.launch(
                        this,
                        CheckoutActivity.NEW,
                        info = AdviseInfo(
                            targetId = patientData?.targetId ?: "",
                            userId = patientData?.userId ?: "",
                            brandId = patientData?.brandId ?: "",
                            prodSourceHosId = it1.data?.hospitalId,
                            mDiagnosisSubmitBean = bean,
                            inquiryOrdId = bean?.inquiryOrdId ?: "",
                            prodSourceType = it1.data?.prodSourceType
                        ),
                        OrdCheckResDto()
                    )
                }
                "检查" -> {
                    //检查
                    InspectActivity.launch(
                        this,
                        CheckoutActivity.NEW,
                        info = AdviseInfo(
                            targetId = patientData?.targetId ?: "",
                            userId = patientData?.userId ?: "",
                            brandId = patientData?.brandId ?: "",
                            prodSourceHosId = it1.data?.hospitalId,
                            mDiagnosisSubmitBean = bean,
                            inquiryOrdId = bean?.inquiryOrdId ?: "",
                            prodSourceType = it1.data?.prodSourceType
                        ),
                        OrdInspectResDto()
                    )
                }
            }

            LiveEventBus.get().with("finish_user_set").postValue(null)
            LiveEventBus.get().with("finish_prescribe_success").postValue(null)
            finish()

        }, onError = {
            CustomToast(this, it).show()
        })


    }

    /**
     * The base class inflates this layout, and all the view ids looked up with findViewById here
     * come from it.
     */
    override fun attachChildLayoutRes() = R.layout.activity_edit_fast_open_prescribe

    override fun getToolbarTitle() = "写诊断"
}
