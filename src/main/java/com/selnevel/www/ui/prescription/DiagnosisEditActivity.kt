/*
 * Lets the user enter one diagnosis and returns it to the calling Activity, appended to the
 * diagnoses the caller passed in. The caller's list arrives under the "preDiagnosis2" extra and is
 * kept in list. Each text change sends a searchDisease request, and the results fill a
 * RecyclerView. Tapping a result, the toolbar confirm button or the keyboard Done action appends
 * one DiagnosisBean to list. Each of these then returns list under the same key with RESULT_OK and
 * finishes.
 */
package com.selnevel.www.ui.prescription

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.adapter.DiagnosisSearchAdapter
import com.selnevel.www.ui.prescription.bean.DiagnosisBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.widget.SimpleDividerItemDecoration
import kotlinx.android.synthetic.main.activity_diagnosis_edit.*
import kotlinx.android.synthetic.main.base_toolbar.*
import com.selnevel.www.http.rx.subscribeOnMain

class DiagnosisEditActivity : BaseUiActivity() {
    /**
     * Built on the first non-empty search response and reused afterwards, so the RecyclerView is
     * configured only once.
     */
    private var mSearchAdapter: DiagnosisSearchAdapter? = null

    /**
     * Shared by all three confirm paths; it is null only until initView assigns it.
     */
    private var list: ArrayList<DiagnosisBean>? = null


    override fun initView() {
        edit_search.hint = "请填诊断"
        val preDiagnosis2 = intent.getSerializableExtra("preDiagnosis2")
        // If the extra is absent or not an ArrayList, list starts empty, so the result carries
        // only the new diagnosis.
        list = preDiagnosis2 as? ArrayList<DiagnosisBean> ?: ArrayList()

        // Requesting focus together with SOFT_INPUT_STATE_VISIBLE opens the keyboard on the search
        // field when the screen opens.
        edit_search.requestFocus()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // An empty keyword fills the list before the user types anything.
        search("")

    }

    override fun getToolbarTitle(): String {
        return "写诊断"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_333333
    }

    override fun getToolbarRightTitle(): String {
        return "确定"
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.white
    }

    override fun getToolbarRightBg(): Int {
        return R.drawable.selector_submit_button
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun hintToolbarRight(): Boolean {
        return false;
    }

    override fun initListener() {

        btn_clear_edit.setOnClickListener {
            edit_search.setText("")
        }

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // This only changes the button's look; its click handler checks the text again.
                btn_toolbar_right.isSelected = editable.toString().trim().isNotEmpty()
                btn_clear_edit.visibility = if (editable.toString().trim().isNotEmpty()) View.VISIBLE else View.GONE
                // The raw text is sent, including surrounding spaces, and every edit sends a new
                // request.
                search(editable.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // Done is consumed even when the text is blank, leaving the screen open; any other action
        // returns false so default handling runs.
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val preDisease = CommonUtil.replaceSpace(edit_search.text.toString())
                // Blank input is not appended, so list never gains an empty-named entry from this
                // path.
                if (preDisease.isNotEmpty()) {
                    list?.add(DiagnosisBean(diseaseName = preDisease))
                    val intent = Intent()
                    intent.putExtra("preDiagnosis2", list)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
                //无效操作
            }
        }

        btn_toolbar_right.setOnClickListener {
            val preDisease = CommonUtil.replaceSpace(edit_search.text.toString())
            // Same rule as the Done path: with no text, nothing is returned and the activity stays
            // open.
            if (preDisease.isEmpty()) return@setOnClickListener
            list?.add(DiagnosisBean(diseaseName = preDisease))
            val intent = Intent()
            intent.putExtra("preDiagnosis2", list)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    private fun search(keyword: String) {
        ApiManager.apiService.searchDisease(keyword).subscribeOnMain(this, false,
                onSuccess = {
                    if (it?.data == null || it.data!!.isEmpty()) {
                        searchProgressLayout.showEmpty("暂无搜索结果")
                    } else {
                        searchProgressLayout.showContent()
                        initSearchAdapter(it.data!!)
                    }
                },
                onError = {
                    searchProgressLayout.showError(it, View.OnClickListener { })
                }
        )
    }

    private fun initSearchAdapter(searchList: List<DiagnosisBean>) {
        // Item decoration and layout manager are added only here; adding them on every search
        // would stack duplicate dividers.
        if (mSearchAdapter == null) {
            mSearchAdapter = DiagnosisSearchAdapter(this, searchList) { pre ->
                list?.add(pre)
                val intent = Intent()
                intent.putExtra("preDiagnosis2", list)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            recycler_search.layoutManager = LinearLayoutManager(this)
            recycler_search.addItemDecoration(SimpleDividerItemDecoration(this))
            recycler_search.adapter = mSearchAdapter
        } else {
            // Later searches swap the adapter's list and redraw all rows rather than building a
            // new adapter.
            mSearchAdapter!!.list = searchList
            mSearchAdapter!!.notifyDataSetChanged()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        KeyBoardUtil.closeKeyBord(edit_search, this)
    }

    override fun attachChildLayoutRes() = R.layout.activity_diagnosis_edit

    companion object {

        /**
         * Callers compare this against the request code in onActivityResult to recognize this
         * screen's result.
         */
        val REQUEST_CODE = 0x0001

        /**
         * Entries passed in come back in the result with the new diagnosis appended; passing null
         * returns a list holding only the new diagnosis.
         */
        fun launch(context: Activity, list: ArrayList<DiagnosisBean>? = null) {
            context.startActivityForResult(Intent(context, DiagnosisEditActivity::class.java)
                    .putExtra("preDiagnosis2", list), REQUEST_CODE)
        }

    }
}
