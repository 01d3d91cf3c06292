/*
 * Edits one inquiry question and hands it back to the caller as the activity result. It reads a
 * MobileVisitDto and an index from the intent. Four tabs set the question type, a toggle sets
 * whether the question is required, and for types 1 and 2 an adapter edits its options. The
 * mutable type field drives tab highlighting, option list visibility and the value written into
 * the dto, so selectTab must run only after mMobileVisitDto has been assigned.
 */
package com.selnevel.www.ui.home.inquiry

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.home.adapter.InquiryCreateChooseQuestionAdapter
import com.selnevel.www.ui.home.bean.MobileVisitDto
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.widget.BoldEditTextView
import com.selnevel.www.widget.CustomToast

class InquiryCreateChooseQuestionActivity : BaseUiActivity() {
    private var mMobileVisitDto: MobileVisitDto? = null
    /**
     * Replaced in initView by the "type" extra, which defaults to 1 only when the extra is absent.
     */
    private var type = 1
    /**
     * Lazy, so the intent is read on first use; it is echoed back unchanged in the result and is
     * -1 when the caller passed no index.
     */
    private val pos by lazy {
        intent.getIntExtra("pos", -1)
    }

    override fun getToolbarTitle(): String {
        return "编辑问题"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_333333
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_inquiry_create_choose_question
    }

    companion object {
        /**
         * Starts the editor with request code 1001. With the default type 0, selectTab highlights
         * no tab and hides the option list.
         */
        fun launch(context: Activity, mMobileVisitDto: MobileVisitDto?, type: Int = 0, i: Int = -1) {
            context.startActivityForResult(
                Intent(context, InquiryCreateChooseQuestionActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("pos", i)
                    .putExtra("mMobileVisitDto", mMobileVisitDto),
                1001
            )
        }
    }

    override fun initView() {
        val btnSubmit = findViewById<TextView>(R.id.btn_submit)
        btnSubmit.isSelected = true
        // The result is null when the extra is missing; a null dto has no question, so the branch
        // below then creates a fresh one.
        mMobileVisitDto = intent.getSerializableExtra("mMobileVisitDto") as MobileVisitDto?
        type = intent.getIntExtra("type", 1)

        // A dto without a question text is replaced by a new empty one, which drops any options it
        // carried. The type switch is hidden only when an existing question is being edited.
        if (mMobileVisitDto?.question.isNullOrEmpty()) {
            mMobileVisitDto = MobileVisitDto()
        } else {
            val btnSwitch = findViewById<LinearLayout>(R.id.layout_switch)
            btnSwitch.visibility = View.GONE
        }

        val edtQuestion = findViewById<BoldEditTextView>(R.id.edt_question)
        edtQuestion.setText(mMobileVisitDto?.question ?: "")

        findViewById<BoldEditTextView>(R.id.edt_question).requestFocus()
        findViewById<ImageButton>(R.id.btn_select).isSelected = mMobileVisitDto?.required == 1

        selectTab()
    }


    /**
     * 选择试图
     */
    private fun selectTab() {
        // Keeps the dto's type in step with the selected tab, so a returned dto always carries the
        // tab shown last.
        mMobileVisitDto?.type = type
        findViewById<ImageView>(R.id.btn_tab_one).isSelected = type == 1
        findViewById<ImageView>(R.id.btn_tab_tow).isSelected = type == 2
        findViewById<ImageView>(R.id.btn_tab_three).isSelected = type == 3
        findViewById<ImageView>(R.id.btn_tab_four).isSelected = type == 5
        if (type == 1 || type == 2) {
            findViewById<RecyclerView>(R.id.recycler_inquiry).visibility = View.VISIBLE
            initAdapter()
        } else {
            findViewById<RecyclerView>(R.id.recycler_inquiry).visibility = View.GONE
        }


    }

    /**
     * Rebuilt on every switch to type 1 or 2, so submit reads options from the most recently
     * created adapter.
     */
    private var mAdapter: InquiryCreateChooseQuestionAdapter? = null

    private fun initAdapter() {
        val list = mMobileVisitDto?.options ?: arrayListOf()
        mAdapter = InquiryCreateChooseQuestionAdapter(this, list, type)
        findViewById<RecyclerView>(R.id.recycler_inquiry).adapter = mAdapter
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.btn_tab_one).setOnClickListener {
            if (type == 1) return@setOnClickListener
            type = 1
            selectTab()
        }

        findViewById<ImageView>(R.id.btn_tab_tow).setOnClickListener {
            if (type == 2) return@setOnClickListener
            type = 2
            selectTab()

        }

        findViewById<ImageView>(R.id.btn_tab_three).setOnClickListener {
            if (type == 3) return@setOnClickListener
            type = 3
            selectTab()
        }

        findViewById<ImageView>(R.id.btn_tab_four).setOnClickListener {
            if (type == 5) return@setOnClickListener
            type = 5
            selectTab()
        }

        findViewById<ImageButton>(R.id.btn_select).setOnClickListener {
            it.isSelected = !it.isSelected
        }


        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            val edtQuestion =
                CommonUtil.replaceSpace(findViewById<BoldEditTextView>(R.id.edt_question).text.toString())
            // The text is checked after replaceSpace, so input made only of characters that it
            // removes counts as empty.
            if (edtQuestion.isEmpty()) {
                CustomToast(this, "题目不能为空").show()
                return@setOnClickListener
            }
            mMobileVisitDto?.question = edtQuestion
            mMobileVisitDto?.required =
                if (findViewById<ImageButton>(R.id.btn_select).isSelected) 1 else 0
            if (type == 1 || type == 2) {

                // Options with a null or empty label are dropped. For example, three options with
                // one blank label leave two, which passes the check below.
                val list = arrayListOf<MobileVisitDto.Option>().apply {
                    addAll(mAdapter?.list?.filter {
                        !it.label.isNullOrEmpty()
                    } ?: emptyList())
                }

                if (list.size < 2) {
                    CustomToast(this, "至少添加两个内容不能为空的选项").show()
                    return@setOnClickListener
                }
                // Options are replaced only for types 1 and 2; for the other types the dto keeps
                // whatever options it already had.
                mMobileVisitDto?.options = list
            }
            val intent = Intent()
            intent.putExtra("mMobileVisitDto", mMobileVisitDto)
            intent.putExtra("pos", pos)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


}
