/*
 * Shows one patient's record screen: a header filled from the server, a two-page pager of case
 * fragments and a horizontal strip of the patient's groups. initData fetches the patient detail
 * and, only when data comes back, chains getUserGroupList, which rebuilds the group strip from
 * groupList. Group editing goes out to PatientGroupListActivity with request code 1.
 * onActivityResult turns the returned list into a group id string, and updatePatientGroup saves
 * it, reloads groupList and posts "refresh_patient_group" on LiveEventBus. launch packs the intent
 * extras that the lazy fields read.
 */
package com.selnevel.www.ui.chat.cases

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.adapter.ViewHolder
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.extension.loadImage
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.chat.bean.CustomConversationList
import com.selnevel.www.ui.patient.PatientGroupListActivity
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.ui.visit.PatientVisitActivity
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.rong.ConnectRc
import io.rong.imkit.IMCenter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_historical_cases.*
import com.selnevel.www.http.rx.subscribeOnMain

class HistoricalCasesActivity : BaseUiActivity() {

    /**
     * The three extras are read lazily from the launching intent on first use; launch always
     * supplies all three. userId is typed as a non-null String, so a missing "userId" extra fails
     * on first access.
     */
    private val userId: String by lazy { intent.getStringExtra("userId") }
    private val brandId by lazy { intent.getStringExtra("brandId") }
    private val ordPayId by lazy { intent.getStringExtra("ordPayId") }

    /**
     * The size of this array sets the pager's page count, and each index goes to
     * HistoricalCasesFragment.newInstance as the position.
     */
    private val titles = arrayOf(
        "线上问诊",
        "线下就诊"
    )
    /**
     * Read once when the activity is built; with no stored user info the safe call gives null, and
     * toString turns it into the text "null".
     */
    private var doctorId = GlobalParam.getUserInfo()?.id.toString()
    /**
     * When null, the chat button is hidden, and btn_visit falls back to the intent's userId and
     * the name shown in the header.
     */
    private var conversationInfo: CustomConversationList? = null
    /**
     * Replaced on each group-list response and passed to PatientGroupListActivity as the starting
     * selection.
     */
    var groupList: ArrayList<PatientGroupBean>? = null

    override fun attachChildLayoutRes() = R.layout.activity_historical_cases

    override fun getToolbarBgColor() = R.color.white

    override fun getToolbarTitle() = "患者病历"

    override fun getToolbarTitleColor() = R.color.color_323232

    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back

    override fun initView() {
        btn_chat.isSelected = true
        conversationInfo =
            intent.getSerializableExtra("conversationInfo") as? CustomConversationList

        if (conversationInfo==null){
            btn_chat.visibility=View.GONE
        }

        view_pager.adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getCount(): Int {
                    return titles.size
                }

                override fun getItem(position: Int): Fragment {
                    // A fresh fragment is built per page index, so position 0 maps to the first
                    // title and 1 to the second.
                    return HistoricalCasesFragment.newInstance(position, brandId, userId)!!
                }

            }
        tab_layout.setViewPager(view_pager, titles)
    }

    override fun initData() {
        ApiManager.getApiService().getPatientDetail(ordPayId, userId)
            .subscribeOnMain(this, false, {
                // The group list loads only after the detail arrives with non-null data; null data
                // leaves both the header and the group strip empty.
                if (it.data != null) {
                    val data = it.data
                    img_user_avatar.loadImage(data?.ryHeadUrl)
                    tv_user_name.text = data?.userName
                    // Builds "sex · age · phone": userSex 1 shows 男 and any other value, null
                    // included, shows 女; a null billId goes to CommonUtil.getEncryPhone as an
                    // empty string.
                    tv_other.text =
                        "${if (data?.userSex == 1) "男" else "女"} · ${data?.age} · ${
                            CommonUtil.getEncryPhone(
                                data?.billId ?: ""
                            )
                        }"
                    tv_user_clinic.text = data?.brandName
                    getUserGroupList(userId, doctorId)
                }

            }, onError = {
                CustomToast(this, it).show()
            })
    }

    private fun getUserGroupList(userId: String, doctorId: String) {
        ApiManager.getApiService().getUserGroupList(userId, doctorId)
            .subscribeOnMain(this@HistoricalCasesActivity, false, {
                // A null response becomes an empty list, so groupList is never null after the
                // first response.
                groupList = ArrayList(if (it.data == null) arrayListOf() else it.data!!)
                // An empty list hides the strip and puts the add-group prompt on btn_edit_group; a
                // non-empty list clears that text.
                recycler_group.visibility = if (groupList.isNullOrEmpty()) View.GONE else View.VISIBLE
                btn_edit_group.text = if (groupList.isNullOrEmpty()) "添加患者分组" else ""
                recycler_group.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                // A new adapter is set on every response and reads groupList directly, so row
                // positions match groupList entries one to one.
                recycler_group.adapter = object : RecyclerView.Adapter<ViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                        val view = LayoutInflater.from(this@HistoricalCasesActivity).inflate(R.layout.item_patient_group_txt, parent, false)
                        return ViewHolder(view)
                    }

                    override fun getItemCount(): Int {
                        return groupList?.size ?: 0
                    }

                    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                        val txt = holder.itemView.findViewById<TextView>(R.id.txt_patient_group)
                        txt.text = groupList?.get(position)?.groupName ?: ""
                    }

                }
            })
    }

    override fun initListener() {
        btn_chat.setOnClickListener {
            var bundle = Bundle()
            bundle.putSerializable("conversationInfo", conversationInfo)
            // The bundle carries the conversation on to the chat screen; the button is visible
            // only when conversationInfo is non-null.
            ConnectRc.startChatGroup(
                this, conversationInfo?.targetId, conversationInfo?.patientName,
                conversationInfo?.patientHeadUrl, bundle
            )
        }
        btn_add_group.setOnClickListener {
            // Request code 1 here is the one onActivityResult checks for.
            PatientGroupListActivity.launch(this, 1, groupList)
        }
        btn_visit.setOnClickListener {
            // Without a conversation this uses the intent's userId, the header name (empty if the
            // detail has not loaded yet) and an empty mSelf.
            PatientVisitActivity.launch(
                this,
                conversationInfo?.userId ?: userId,
                conversationInfo?.patientName ?: tv_user_name.text.toString(),
                conversationInfo?.mSelf ?: ""
            )
        }

    }

    // Copies the latest group messages into the target conversation, once per user
    private fun insertHistoryData(id: String, targetId: String) {
        // A stored marker of 1L for this id means the copy already happened, so nothing is
        // fetched.
        if (GlobalParam.getHistoryData(id) == 1L) return

        // Fetches up to 20 stored messages of group id for copying.
        val historyMessages = RongIMClient.getInstance().getHistoryMessages(
            Conversation.ConversationType.GROUP, id, -1, 20
        )
        for (message in historyMessages) {
            // Each message is inserted as outgoing into targetId, keeping its sent status, content
            // and time. The marker is set on any successful insert, and errors are ignored.
            IMCenter.getInstance().insertOutgoingMessage(
                Conversation.ConversationType.GROUP,
                targetId,
                message.sentStatus,
                message.content,
                message.sentTime,
                object : RongIMClient.ResultCallback<Message?>() {
                    override fun onSuccess(t: Message?) {
                        GlobalParam.setHistoryData(id)
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result from the group picker with RESULT_OK is handled; a cancelled picker
        // changes nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val list =
                data?.getSerializableExtra("list") as? ArrayList<PatientGroupBean>
            // Maps the chosen groups to their usrGroupId values and joins them with
            // DataUtlis.caseLisToString; a missing list passes null, and a null result is sent as
            // an empty string.
            val groupStr = DataUtlis.caseLisToString(list?.map { it.usrGroupId }?.toList())
            updatePatientGroup(groupStr ?: "")
        }
    }

    private fun updatePatientGroup(groupIdStr: String) {
        // Sends the full group id string. On success it shows a toast, reloads the strip so it
        // matches the server, and posts a null payload so other screens refresh.
        ApiManager.getApiService()
            .userAddGroups(userId, doctorId, brandId, groupIdStr)
            .subscribeOnMain(this, onSuccess = {
                CustomToast(this@HistoricalCasesActivity, "保存成功").show()
                getUserGroupList(userId, doctorId)
                LiveEventBus.get().with("refresh_patient_group").postValue(null)
            }, onError = {
                CustomToast(this, it).show()
            })
    }

    companion object {
        fun launch(
            context: Context,
            userId: String,
            brandId: String,
            ordPayId: String,
            conversationInfo: CustomConversationList? = null
        ) {
            // These keys must match the ones the lazy fields and initView read; conversationInfo
            // defaults to null, which hides the chat button.
            context.startActivity(Intent(context, HistoricalCasesActivity::class.java).apply {
                putExtra("conversationInfo", conversationInfo)
                putExtra("userId", userId)
                putExtra("brandId", brandId)
                putExtra("ordPayId", ordPayId)
            })
        }
    }
}
