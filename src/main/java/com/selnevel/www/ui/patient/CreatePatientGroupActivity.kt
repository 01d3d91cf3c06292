/*
 * Creates a new patient group, or edits the group passed in as the "info" extra, and then saves
 * who is in it. In edit mode the screen fills in the name and loads the current members into the
 * list. The add button opens the picker with the current list, and the picker's OK result replaces
 * that list. Submitting saves the group first, then saves the members under the returned group id,
 * posts "refresh_patient_group" and closes. Going back asks whether to save if the name was typed
 * or the list was changed.
 */
package com.selnevel.www.ui.patient

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.adapter.CreatePatientForGroupListAdapter
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.SwipeItemLayout

import kotlinx.android.synthetic.main.activity_create_patient_group.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 创建患者分组
 */
class CreatePatientGroupActivity : BaseUiActivity() {
    companion object {
        /**
         * A null info starts create mode; getToolbarTitle and initView both read this same "info"
         * extra.
         */
        fun launch(context: Activity, info: PatientGroupBean? = null) {
            val intent = Intent(context, CreatePatientGroupActivity::class.java)
            intent.putExtra("info", info)
            context.startActivity(intent)
        }
    }
    private var info: PatientGroupBean? = null
    private var mPatientAdapter: CreatePatientForGroupListAdapter? = null

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_create_patient_group
    }

    override fun getToolbarTitle(): String {
        // The title depends on whether the extra is present, so it agrees with the prefill done in
        // initView.
        return if(intent.getSerializableExtra("info") == null) "新建分组" else "编辑分组"
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarBgColor(): Int {
        return R.color.bg_color
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun initView() {
        info = intent.getSerializableExtra("info") as? PatientGroupBean
        info?.apply {
            edt_group_name.setText(groupName?: "")
            // An existing group already has a name, so submit starts enabled instead of waiting
            // for the text watcher.
            btn_submit.isSelected = true
            btn_submit.isEnabled = true
            // Loads the group's current members; a null data list still builds an empty adapter,
            // so the picker receives a list instead of nothing.
            ApiManager.apiService.memberList(usrGroupId!!).subscribeOnMain(this@CreatePatientGroupActivity, onSuccess = { result ->
                initAdapter(ArrayList(result.data ?: arrayListOf()))
            }, onError = {
                CustomToast(this@CreatePatientGroupActivity, it).show()
            })
        }

    }

    /**
     * Set to 1 once a non-empty name is typed or the picker returns OK, and never reset;
     * onBackPressed uses it to decide between the save prompt and finishing at once.
     */
    private var isEdit: Int = 0

    override fun initListener() {
        super.initListener()
        edt_group_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Clearing the name disables submit but leaves isEdit at 1, so back still prompts.
                if (edt_group_name.text.toString().length > 0) {
                    isEdit = 1
                    btn_submit.isSelected = true
                    btn_submit.isEnabled = true
                } else {
                    btn_submit.isSelected = false
                    btn_submit.isEnabled = false
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
        })
        btn_add_patient.setOnClickListener {
            // Passes the members currently shown so the picker starts from them; the result
            // arrives in onActivityResult with request code 1.
            CreatePatientGroupSearchActivity.launch(this, mPatientAdapter?.list ?: ArrayList())
        }
        btn_submit.setOnClickListener {
            createGroupName()
        }
    }

    @SuppressLint("CheckResult")
    private fun initMessageDialog() {
        val builder = MessageDialog.Builder(this)
        builder.setMessage("确认是否保存后退出？")
        builder.setCommit("确定", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                // Confirm goes through the same save chain as submit, so the screen closes only
                // after both requests succeed and stays open on an error.
                createGroupName()
            }
        })
        builder.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                finish()
            }
        })
        builder.show()
    }

    private fun createGroupName() {
        val name = edt_group_name.text.toString()
        // Names made only of whitespace are refused here, which also covers the dialog path, where
        // the button's enabled state does not apply.
        if (name.trim().isEmpty()) {
            CustomToast(this@CreatePatientGroupActivity, "请填写分组名称").show()
            return
        }
        val params = HashMap<String, Any>()
        info?.apply {
            // Only edit mode sends usrGroupId; in create mode the key is left out.
            params["usrGroupId"] = usrGroupId ?: ""
        }
        params["groupName"] = CommonUtil.replaceSpace(edt_group_name.text.toString())
        // Editing keeps the group's own doctor; creating uses the logged-in user, or "" when there
        // is none. The next line follows the same rule for the name.
        params["doctorId"] = if (info != null) info?.doctorId ?: "" else GlobalParam.userInfo?.id ?: ""
        params["doctorName"] = if (info != null) info?.doctorName ?: "" else GlobalParam.userInfo?.name ?: ""
        val body = Gson().toJson(params).toRequestBody("application/json;charset=utf-8".toMediaType())
        // The member save needs the group id from this response, for example the id given to a
        // newly created group, so it is chained here instead of being sent in parallel.
        ApiManager.apiService.savePatientGroup(body).subscribeOnMain(this, onSuccess = { result ->
            val finalId = result.data?.usrGroupId ?: ""
            addPatientForGroup(finalId)
        }, onError = {
            CustomToast(this@CreatePatientGroupActivity, it).show()
        })
    }

    /**
     * 添加患者到组中
     */
    private fun addPatientForGroup(groupId: String) {
        val params = HashMap<String, Any>()
        params["groupId"] = groupId
        // With no members, only groupId is sent and userListJsonStr is left out.
        if (mPatientAdapter?.list?.isNotEmpty() == true) {
            params["userListJsonStr"] = Gson().toJson(mPatientAdapter?.list)
        }
        ApiManager.apiService.addMembers(params).subscribeOnMain(this, onSuccess = {
            CustomToast(MyApplication.application, "保存成功").show()
            LiveEventBus.get().with("refresh_patient_group").postValue(null)
            finish()
        }, onError = {
            CustomToast(this@CreatePatientGroupActivity, it).show()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one used by CreatePatientGroupSearchActivity.launch.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            isEdit = 1
            val list = data?.getSerializableExtra("list") as? ArrayList<PatientListSearchBean>
            initAdapter(list)
        }
    }

    private fun initAdapter(list: ArrayList<PatientListSearchBean>?) {
        // The first call builds the adapter and adds the swipe touch listener once; later calls
        // swap the list on the same adapter, so the listener is never added twice.
        mPatientAdapter = mPatientAdapter?.let {
            it.list = list
            it.notifyDataSetChanged()
            it
        } ?: CreatePatientForGroupListAdapter(this, list).also {
            with(recycler_patient) {
                addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this@CreatePatientGroupActivity))
                adapter = it
            }
        }
    }

    override fun onBackPressed() {
        if (isEdit == 1) {
            initMessageDialog()
        } else {
            finish()
        }

    }
}
