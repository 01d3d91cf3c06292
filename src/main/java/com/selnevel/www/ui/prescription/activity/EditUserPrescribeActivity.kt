/*
 * Collects a patient's name, sex, age and phone, either for a new patient or to edit one passed
 * in, and can fill the form from a patient search. A search layer over the form is driven by the
 * search field's text watcher: each change resets paging and calls search, whose pages build up in
 * searchList and feed PatientSearchAdapter. Picking a row copies that patient into the form and
 * locks name and phone. On submit the form values go into the shared patientData, which
 * savePatientData posts. In edit mode the result returns to the caller; otherwise the next
 * prescription screen opens.
 */
package com.selnevel.www.ui.prescription.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.hutool.core.date.DateUtil

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.bean.PageResult
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.PatientData
import com.selnevel.www.ui.prescription.adapter.PatientSearchAdapter
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.EditDayInputFilter
import com.selnevel.www.widget.EditMonthInputFilter
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.ProgressLayout
import com.selnevel.www.widget.SimpleDividerItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import java.text.SimpleDateFormat

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import com.selnevel.www.http.rx.subscribeOnMain

class EditUserPrescribeActivity : BaseUiActivity() {

    /**
     * Read from the launch intent on first use; it is null if the extra is missing, and it is
     * copied into every new PatientData and sent with each search.
     */
    private val brandId by lazy {
        intent.getStringExtra("brandId")
    }

    /**
     * Next page number to request. It is reset to 1 on every search-text change and goes up by one
     * after each non-empty page, so load-more asks for the page after the last one shown.
     */
    var page = 1
    /**
     * Latest text of the search field. search compares its keyword against this to drop stale
     * responses, and load-more searches with it again.
     */
    var searchStr = ""

    companion object {
        /**
         * Starts the screen for a result under REQUEST_CODE. Passing patientData switches it to
         * edit mode, and initView reads that extra back with getSerializableExtra.
         */
        fun launch(context: Activity, brandId: String, patientData: PatientData? = null) {
            context.startActivityForResult(
                Intent(
                    context,
                    EditUserPrescribeActivity::class.java
                )
                    .putExtra("brandId", brandId)
                    .putExtra("patientData", patientData), REQUEST_CODE
            )
        }

        val REQUEST_CODE = 9520
    }

    /**
     * Results from every page of the current query, appended in order. It is cleared when the
     * search text changes, and the same list instance is handed to the adapter.
     */
    val searchList = arrayListOf<PatientData>()

    private var mSearchAdapter: PatientSearchAdapter? = null
    /**
     * The patient being built or edited. It is replaced by a search pick or by the clear button,
     * and the submit handler writes the form into it before it is serialized.
     */
    private var patientData: PatientData? = null
    /**
     * 1 when a patient was passed in (edit mode), 0 otherwise. It chooses the back-dialog text,
     * whether clear unlocks name and phone, and what happens after a save.
     */
    private var isEdit = 0

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.swipeLoadLayout).setEnableRefresh(false)
        findViewById<ProgressLayout>(R.id.searchProgressLayout).setEmptyViewRes(R.layout.empty_patient)
        findViewById<AppCompatEditText>(R.id.tv_patient_month).filters =
            arrayOf<InputFilter>(EditMonthInputFilter())
        findViewById<AppCompatEditText>(R.id.tv_patient_day).filters =
            arrayOf<InputFilter>(EditDayInputFilter())
        findViewById<RecyclerView>(R.id.recycler_search).layoutManager =
            LinearLayoutManager(this@EditUserPrescribeActivity)
        findViewById<RecyclerView>(R.id.recycler_search).addItemDecoration(
            SimpleDividerItemDecoration(this)
        )
        patientData = intent.getSerializableExtra("patientData") as? PatientData
        // Shows or hides the month and day inputs from the years entered. Above 14 hides and
        // empties both; 1 to 14 keeps month but hides and empties day; 0 or empty shows both. For
        // example, "15" leaves only years, and "3" shows years and months.
        findViewById<TextView>(R.id.tv_patient_year).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (!editable.isNullOrEmpty()) {
                    if (editable.toString().toInt() > 14) {
                        findViewById<AppCompatEditText>(R.id.tv_patient_month).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.tt_patient_month).visibility = View.GONE
                        findViewById<AppCompatEditText>(R.id.tv_patient_day).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.tt_patient_day).visibility = View.GONE
                        findViewById<AppCompatEditText>(R.id.tv_patient_month).setText("")
                        findViewById<AppCompatEditText>(R.id.tv_patient_day).setText("")
                    } else if (editable.toString().toInt() > 0) {
                        findViewById<AppCompatEditText>(R.id.tv_patient_month).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tt_patient_month).visibility = View.VISIBLE
                        findViewById<AppCompatEditText>(R.id.tv_patient_day).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.tt_patient_day).visibility = View.GONE
                        findViewById<AppCompatEditText>(R.id.tv_patient_day).setText("")
                    } else {
                        findViewById<AppCompatEditText>(R.id.tv_patient_month).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tt_patient_month).visibility = View.VISIBLE
                        findViewById<AppCompatEditText>(R.id.tv_patient_day).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tt_patient_day).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<AppCompatEditText>(R.id.tv_patient_month).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tt_patient_month).visibility = View.VISIBLE
                    findViewById<AppCompatEditText>(R.id.tv_patient_day).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tt_patient_day).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int, i1: Int, i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int, i1: Int, i2: Int
            ) {}
        })
        // New-patient mode starts with an empty PatientData tied to brandId and with sex "1", so
        // editSex and submit always have an object to work with.
        if (patientData == null) {
            isEdit = 0
            patientData = PatientData().apply {
                this.brandId = this@EditUserPrescribeActivity.brandId
                this.userSex = "1"
            }
        } else {
            // Edit mode hides the search entry, relabels submit, and fills the form from the
            // passed patient. Name and phone are shown greyed and disabled so the saved patient
            // keeps the same identity.
            findViewById<TextView>(R.id.btn_add_patient).visibility = View.GONE
            isEdit = 1
            findViewById<TextView>(R.id.btn_submit).text = "保存"
            findViewById<EditText>(R.id.tv_patient_name).isEnabled = false
            findViewById<EditText>(R.id.tv_patient_name).setText(patientData?.userName ?: "")
            editSex()
            // Filling the years field fires the watcher above, which then sets month and day
            // visibility for the loaded age.
            findViewById<AppCompatEditText>(R.id.tv_patient_year).setText((patientData?.year).toString())
            findViewById<AppCompatEditText>(R.id.tv_patient_month).setText((patientData?.month).toString())
            findViewById<AppCompatEditText>(R.id.tv_patient_day).setText((patientData?.day).toString())
            findViewById<AppCompatEditText>(R.id.tv_patient_phone).setText(patientData?.billId ?: "")
            findViewById<AppCompatEditText>(R.id.tv_patient_phone).setTextColor(
                ContextCompat.getColor(
                    this@EditUserPrescribeActivity,
                    R.color.color_999999
                )
            )
            findViewById<AppCompatEditText>(R.id.tv_patient_phone).isEnabled = false
        }
        // Observed with this activity as lifecycle owner. Any value posted on this key closes the
        // screen, for example after the follow-up prescription screen it launches is done.
        LiveEventBus.get().with("finish_user_set").observe(this@EditUserPrescribeActivity,object : Observer<Any> {
            override fun onChanged(t: Any?) {
                finish()
            }
        })
    }

    /**
     * Requests one page of 20 patients for the keyword at the current page number, then either
     * shows the empty view, ends paging, or appends the rows and advances page.
     */
    private fun search(keyword: String) {
        // Clears any earlier no-more-data state so that a new query can page again.
        findViewById<SmartRefreshLayout>(R.id.swipeLoadLayout).resetNoMoreData()
        // Captures the page this request is for, so that a response arriving after page has moved
        // on can be recognised.
        val requestPage = page
        ApiManager.getApiService().selectUsrUser(brandId,keyword,page,20)
            .map { t: BaseBean<PageResult<List<PatientData>>> ->
                BaseBean<List<PatientData>>().apply {
                    code = t.code
                    data = t.data?.resultData
                }
            }.subscribeOnMain(this, false, {
                // A response for an older query or page is dropped.
                if (keyword != searchStr || requestPage != page) return@subscribeOnMain
                // An empty first page shows the empty view and returns before touching paging. The
                // empty view's action calls onBackPressed, which closes the search layer while it
                // is visible.
                if (page==1){
                    if (it.data==null||it.data?.isEmpty()==true){
                        findViewById<ProgressLayout>(R.id.searchProgressLayout).showEmpty {
                            onBackPressed()
                        }
                        return@subscribeOnMain
                    }
                }
                // An empty later page means the list is finished. For example, after pages 1 and 2
                // came back full, an empty page 3 switches the footer to no more data.
                if (it.data==null||it.data?.isEmpty()==true){
                    findViewById<SmartRefreshLayout>(R.id.swipeLoadLayout).finishLoadMoreWithNoMoreData()
                }else{
                    findViewById<ProgressLayout>(R.id.searchProgressLayout).showContent()
                    // Only a load-more request, never the first page, has a footer spinner to
                    // stop.
                    if (page!=1){
                        findViewById<SmartRefreshLayout>(R.id.swipeLoadLayout).finishLoadMore()
                    }
                    // Advances before appending, so the next load-more asks for the following
                    // page: a full page 1 leaves page at 2.
                    page += 1
                    searchList.addAll(it.data?: arrayListOf())
                    initSearchAdapter(searchList)
                }
            }) {
                findViewById<ProgressLayout>(R.id.searchProgressLayout).showError(it) {
                }
            }
    }

    /**
     * The adapter is created once, on the first non-empty result. Later calls reassign its list
     * and refresh the whole view.
     */
    fun initSearchAdapter(searchList: List<PatientData>) {
        if (mSearchAdapter == null) {
            // Selection callback: closes the search layer if open, makes the picked patient the
            // current patientData, and copies its fields into the form. Name and phone are then
            // greyed and disabled, and clear unlocks them again in new-patient mode.
            mSearchAdapter = PatientSearchAdapter(this@EditUserPrescribeActivity, searchList,
                {
                    if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
                        findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
                        // Emptying the search text fires its watcher, which resets paging and
                        // clears the adapter.
                        findViewById<EditText>(R.id.edt_medicine_search).setText("")
                        findViewById<BoldTextView>(R.id.base_title_tv).text = "填写患者信息"
                    }
                    patientData = it
                    findViewById<EditText>(R.id.tv_patient_name).setText(patientData?.userName ?: "")
                    editSex()
                    findViewById<AppCompatEditText>(R.id.tv_patient_year).setText((patientData?.year).toString())
                    findViewById<AppCompatEditText>(R.id.tv_patient_month).setText((patientData?.month).toString())
                    findViewById<AppCompatEditText>(R.id.tv_patient_day).setText((patientData?.day).toString())
                    findViewById<AppCompatEditText>(R.id.tv_patient_phone).setText(patientData?.billId ?: "")
                    findViewById<AppCompatEditText>(R.id.tv_patient_phone).setTextColor(
                        ContextCompat.getColor(this@EditUserPrescribeActivity, R.color.color_999999))
                    findViewById<EditText>(R.id.tv_patient_name).setTextColor(
                        ContextCompat.getColor(this@EditUserPrescribeActivity, R.color.color_999999))
                    findViewById<AppCompatEditText>(R.id.tv_patient_phone).isEnabled = false
                    findViewById<EditText>(R.id.tv_patient_name).isEnabled = false

                })
            findViewById<RecyclerView>(R.id.recycler_search).adapter = mSearchAdapter

        } else {
            mSearchAdapter?.list = searchList
            mSearchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Styles the two sex buttons from patientData.userSex: "1" highlights the man button, and any
     * other value, null included, highlights the woman button. For example, "2" gives the woman
     * button the selected background and white text.
     */
    private fun editSex() {
        findViewById<TextView>(R.id.tv_patient_man).background =
            ContextCompat.getDrawable(
                this@EditUserPrescribeActivity,
                if (patientData?.userSex == "1") {
                    R.drawable.bg_quick_prescribe_sex
                } else {
                    R.drawable.bg_quick_prescribe_sex_un
                }
            )
        findViewById<TextView>(R.id.tv_patient_woman).background =
            ContextCompat.getDrawable(
                this@EditUserPrescribeActivity,
                if (patientData?.userSex == "1") {
                    R.drawable.bg_quick_prescribe_sex_un
                } else {
                    R.drawable.bg_quick_prescribe_sex
                }
            )
        findViewById<TextView>(R.id.tv_patient_man).setTextColor(
            ContextCompat.getColor(
                this@EditUserPrescribeActivity,
                if (patientData?.userSex == "1") {
                    R.color.white
                } else {
                    R.color.color_333333
                }
            )
        )
        findViewById<TextView>(R.id.tv_patient_woman).setTextColor(
            ContextCompat.getColor(
                this@EditUserPrescribeActivity,
                if (patientData?.userSex == "1") {
                    R.color.color_333333
                } else {
                    R.color.white
                }
            )
        )
    }

    /**
     * Confirms leaving with unsaved input; the message depends on isEdit. Confirm dismisses and
     * finishes the activity, and cancel only dismisses.
     */
    private fun initClickDialog() {
        val builder = MessageDialog.Builder(this@EditUserPrescribeActivity)
        builder.setMessage(
            if (isEdit == 1) "是否确定退出？" else "您还未开处方/诊疗，是否确定退出？"
        )
        builder.setCommit("确定") { builder ->
            builder!!.dismiss()
            finish()
        }
        builder.setCancel("取消",
            { builder ->
                builder!!.dismiss() })
        builder.show()

    }

    /**
     * With the search layer open, back only closes it and resets the title. Otherwise the screen
     * closes at once when all five fields are empty, and asks first when any of them holds text.
     */
    override fun onBackPressed() {
        if (findViewById<ConstraintLayout>(R.id.layout_search)
                .visibility == View.VISIBLE
        ) {
            findViewById<ConstraintLayout>(R.id.layout_search).visibility =
                View.GONE
            // Clearing the search text also resets paging and empties the results through the
            // search watcher.
            findViewById<EditText>(R.id.edt_medicine_search).setText("")
            findViewById<BoldTextView>(R.id.base_title_tv).text = "填写患者信息"
        } else {
            val name = findViewById<EditText>(R.id.tv_patient_name).text.toString()
            val year = findViewById<AppCompatEditText>(R.id.tv_patient_year).text.toString()
            val month = findViewById<AppCompatEditText>(R.id.tv_patient_month).text.toString()
            val day = findViewById<AppCompatEditText>(R.id.tv_patient_day).text.toString()
            val phone = findViewById<AppCompatEditText>(R.id.tv_patient_phone).text.toString()
            // Fields are compared raw here, so a field holding only spaces still brings up the
            // dialog.
            if (name.isEmpty() && year.isEmpty() && month.isEmpty() && day.isEmpty() && phone.isEmpty()) {
                super.onBackPressed()
            } else {
                initClickDialog()
            }
        }
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_edit_user_prescribe
    }

    override fun getToolbarTitle(): String {
        return "填写患者信息"

    }

    override fun initListener() {
        super.initListener()

        findViewById<EditText>(R.id.edt_medicine_search).addTextChangedListener(object :
            TextWatcher {
            // Every edit starts a fresh query at page 1 with an empty list, and the new text is
            // stored first so that search accepts only this query's responses. Emptying the field
            // clears the adapter instead of searching.
            override fun afterTextChanged(editable: Editable?) {
                searchStr = editable.toString()
                searchList.clear()
                page = 1
                if (editable.toString().isNotEmpty()) {
                    findViewById<ProgressLayout>(R.id.searchProgressLayout).showLoading()
                    search(editable.toString())
                } else {
                    mSearchAdapter?.clearData()
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int, i1: Int, i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int, i1: Int, i2: Int
            ) {
            }
        })
        // Opens the search layer once, seeding it with the trimmed name. Setting that text fires
        // the search watcher, so a non-empty name starts a search straight away; showContent runs
        // first so that the watcher's showLoading replaces it.
        findViewById<TextView>(R.id.btn_add_patient).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (findViewById<ConstraintLayout>(R.id.layout_search).visibility != View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.VISIBLE
                    findViewById<BoldTextView>(R.id.base_title_tv).text = "选择患者"
                    findViewById<ProgressLayout>(R.id.searchProgressLayout).showContent()
                    val searchText = findViewById<EditText>(R.id.edt_medicine_search)
                    searchText.setText(findViewById<EditText>(R.id.tv_patient_name).text.toString().trim())
                    // Puts the cursor after the seeded text before focusing and opening the
                    // keyboard.
                    searchText.setSelection(searchText.text.toString().length)
                    findViewById<EditText>(R.id.edt_medicine_search).requestFocus()
                    KeyBoardUtil.openKeyBord(findViewById<EditText>(R.id.edt_medicine_search),this@EditUserPrescribeActivity)
                }
            }
        })
        // Does nothing unless the search layer is open; it closes the layer the same way back does
        // and also hides the keyboard.
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (findViewById<ConstraintLayout>(R.id.layout_search).visibility == View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.GONE
                    findViewById<BoldTextView>(R.id.base_title_tv).text = "填写患者信息"
                    findViewById<EditText>(R.id.edt_medicine_search).setText("")
                    KeyBoardUtil.closeKeyBord(findViewById<EditText>(R.id.edt_medicine_search),this@EditUserPrescribeActivity)
                }
            }
        })
        findViewById<TextView>(R.id.tv_patient_man).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Sex codes are "1" for the man button and "2" for the woman button, and editSex
                // restyles both at once.
                patientData?.userSex = "1"
                editSex()
            }
        })
        findViewById<TextView>(R.id.tv_patient_woman).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                patientData?.userSex = "2"
                editSex()
            }
        })
        findViewById<TextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Each value goes through CommonUtil.replaceSpace before the checks, and the
                // checks stop at the first failure with a toast.
                val name = CommonUtil.replaceSpace(findViewById<EditText>(R.id.tv_patient_name).text.toString())
                val year = CommonUtil.replaceSpace(findViewById<AppCompatEditText>(R.id.tv_patient_year).text.toString())
                val month = CommonUtil.replaceSpace(findViewById<AppCompatEditText>(R.id.tv_patient_month).text.toString())
                val day = CommonUtil.replaceSpace(findViewById<AppCompatEditText>(R.id.tv_patient_day).text.toString())
                val phone = CommonUtil.replaceSpace(findViewById<AppCompatEditText>(R.id.tv_patient_phone).text.toString())
                if (name.isEmpty()) {
                    CustomToast(this@EditUserPrescribeActivity, "患者姓名不能为空").show()
                    return
                }
                // Any one age part is enough; for example, months only is accepted.
                if (year.isEmpty() && month.isEmpty() && day.isEmpty()) {
                    CustomToast(this@EditUserPrescribeActivity, "患者年龄不能为空").show()
                    return
                }
                if (phone.isEmpty()) {
                    CustomToast(this@EditUserPrescribeActivity, "患者手机号不能为空").show()
                    return
                }
                // The phone must be exactly 11 characters after replaceSpace; the length is the
                // only format check made here.
                if (phone.length != 11) {
                    CustomToast(this@EditUserPrescribeActivity, "请填写11位手机号").show()
                    return
                }
                patientData?.billId = phone
                patientData?.userName = name
                // Age parts left empty are saved as "0". For example, year "3" with month and day
                // empty saves 3, 0 and 0.
                patientData?.year = if (year.isEmpty()) "0" else year
                patientData?.month = if (month.isEmpty()) "0" else month
                patientData?.day = if (day.isEmpty()) "0" else day
                savePatientData()
            }
        })
        findViewById<TextView>(R.id.btn_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Starts over with a new patient tied to brandId and sex "1". This drops any
                // patient picked from search, along with its fields that the form does not show.
                patientData = PatientData()
                patientData?.brandId = this@EditUserPrescribeActivity.brandId
                patientData?.userSex = "1"
                editSex()
                // A patient picked from search is unlocked again; in edit mode they stay locked.
                if (isEdit == 0) {
                    // The years field was never greyed, so its colours are used to restore the
                    // normal look of name and phone.
                    val normalColors = findViewById<AppCompatEditText>(R.id.tv_patient_year).textColors
                    findViewById<EditText>(R.id.tv_patient_name).isEnabled = true
                    findViewById<EditText>(R.id.tv_patient_name).setTextColor(normalColors)
                    findViewById<AppCompatEditText>(R.id.tv_patient_phone).isEnabled = true
                    findViewById<AppCompatEditText>(R.id.tv_patient_phone).setTextColor(normalColors)
                }
                findViewById<EditText>(R.id.tv_patient_name).setText("")
                findViewById<AppCompatEditText>(R.id.tv_patient_phone).setText("")
                // Emptying years fires its watcher, which shows month and day again.
                findViewById<AppCompatEditText>(R.id.tv_patient_year).setText("")
                findViewById<AppCompatEditText>(R.id.tv_patient_month).setText("")
                findViewById<AppCompatEditText>(R.id.tv_patient_day).setText("")
            }
        })
        findViewById<SmartRefreshLayout>(R.id.swipeLoadLayout).setOnLoadMoreListener(object :
            OnLoadMoreListener{
            // Loads the next page of the same query; page already points past the last page shown.
            override fun onLoadMore(it: RefreshLayout) {
                search(searchStr)
            }
        })
    }

    private fun birthdayToDate() {
        val year = findViewById<AppCompatEditText>(R.id.tv_patient_year).text.toString()
            .ifEmpty { "0" }.toInt()
        val month = findViewById<AppCompatEditText>(R.id.tv_patient_month).text.toString()
            .ifEmpty { "0" }.toInt()
        val day = findViewById<AppCompatEditText>(R.id.tv_patient_day).text.toString()
            .ifEmpty { "0" }.toInt()
        val date = DataUtlis.dateToBirthday(year, month, day)
        if (date != null) {
            NLog.d("==========date===" + SimpleDateFormat("yyyy-MM-dd").format(date))
            DateUtil.year(date)
            DateUtil.month(date)
            DateUtil.dayOfMonth(date)
        }
    }

    /**
     * Posts the whole patientData as JSON, including any fields carried over from a picked or
     * passed-in patient. On success it stores the returned age and userId, using empty strings
     * when absent. Edit mode then returns the patient with RESULT_OK and closes. New-patient mode
     * opens the next prescription screen and stays open behind it. Errors are shown as a toast.
     */
    private fun savePatientData() {
        ApiManager.getApiService().insertUsrUser(
            Gson().toJson(patientData)
                .toRequestBody("application/json;charset=utf-8".toMediaType())
        ).subscribeOnMain(this, onSuccess = {
            patientData?.age = it.data?.age?:""
            patientData?.userId = it.data?.userId?:""
            if (isEdit == 1) {
                val intent = Intent()
                intent.putExtra("patientData", patientData)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }else{
                EditFastOpenPrescribeActivity.launch(
                    this,patientData!!
                )
            }
        }) {
            CustomToast(this@EditUserPrescribeActivity, it).show()
        }
    }
}
