/*
 * Renders a doctor's home screen: the user's profile and verification state, badge counts, and a
 * grid of tiles and buttons that open other screens. onViewAttach creates the HomePresenter, and
 * initView draws the cached user at once, then asks the presenter for fresh user info. The reply
 * arrives in showDataSuccess, which stores and caches the user, redraws the header and announces
 * the change on the event bus. onStart re-fetches four counters straight from ApiManager each time
 * the fragment starts. Most taps pass the same gates: type-2 users get a no-permission toast, and
 * DialogAuth.showDialog returning true blocks navigation.
 */
package com.selnevel.www.ui.home

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseFragment
import com.selnevel.www.base.model.IView
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.extension.loadImage
import com.selnevel.www.http.ApiManager
import com.selnevel.www.presenter.home.HomePresenter
import com.selnevel.www.service.ProdUnitService
import com.selnevel.www.ui.family.FamilyDoctorActivity
import com.selnevel.www.ui.home.activity.ArticleActivity
import com.selnevel.www.ui.home.activity.ServicePackageActivity
import com.selnevel.www.ui.home.adapter.HomeTagAdapter
import com.selnevel.www.ui.home.auth.AuthDoctorActivity
import com.selnevel.www.ui.home.inquiry.InquiryActivity
import com.selnevel.www.ui.home.invitation.InvitationPatientActivity
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.notice.NoticeListActivity
import com.selnevel.www.ui.prescription.activity.AdviseExamineActivity
import com.selnevel.www.ui.prescription.activity.ChooseMechanismActivity
import com.selnevel.www.ui.prescription.activity.DoctorAdviseHistoryActivity
import com.selnevel.www.ui.prescription.activity.EditUserPrescribeActivity
import com.selnevel.www.ui.prescription.activity.MyAskDiagnosisActivity
import com.selnevel.www.ui.prescription.activity.MyAskDiagnosisListActivity
import com.selnevel.www.ui.prescription.activity.SelectTemplateTypeActivity
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean
import com.selnevel.www.ui.repeat.RepeatPrescriptionActivity
import com.selnevel.www.ui.team.DoctorHelperListActivity
import com.selnevel.www.utils.ApkCheckUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.DialogAuth
import com.selnevel.www.utils.GuideViewUtil
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.utils.StatusBarUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.OnNoDoubleClickListener
import com.selnevel.www.widget.rong.ConnectRc
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_home.*
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * Implements IView<Any>, so every presenter result arrives as Any and showDataSuccess tells the
 * kinds apart with type checks.
 */
class HomeFragment : BaseFragment(),IView<Any> {

    /**
     * Exists only between onViewAttach and onViewDetach, and every use dereferences it with !!, so
     * a presenter call outside that window throws.
     */
    private var mPresenter: HomePresenter?=null

    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter= HomePresenter()
        mPresenter!!.attachView(mActivity,this)
    }

    override fun onViewDetach() {
        super.onViewDetach()
        mPresenter!!.detachView()
        mPresenter=null
        RxTimerUtil.cancel(mDisposable)
    }



    /**
     * Starts from the GlobalParam cache and is replaced by each fresh LoginBean; while it is null,
     * adapter tile taps are ignored.
     */
    private var userData: LoginBean? = null
    private var mAdapter: HomeTagAdapter? = null

    override fun initView(view: View) {
        StatusBarUtil.setPaddingSmart(mActivity, layout_home_user)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))
        initAdapter()
        checkVersion()
        // Draws the cached user without the auth dialog; the dialog is only considered once fresh
        // server data arrives in showDataSuccess.
        initUserData(false)
        initBus()
        // The result comes back through showDataSuccess or showDataError, which also stop the
        // pull-to-refresh spinner.
        mPresenter!!.getUserInfo()
        swipeRefreshLayout.setOnRefreshListener {
            mPresenter!!.getUserInfo()
        }
        // Both observers are bound to this fragment's lifecycle, so other screens can ask for a
        // badge refresh by posting on these keys.
        LiveEventBus.get().with("refresh_repeat_number")
                .observe(this, Observer {
                    getRepeatNumber()
                })

        LiveEventBus.get().with("refresh_family_doc_number")
                .observe(this, Observer {
                    getFamilyDocNumber()
                })
    }


    /**
     * Runs on every start, so badges refresh when the user comes back from any launched screen.
     */
    override fun onStart() {
        super.onStart()
        getFamilyDocNumber()
        getDiagnosisNumber()
        getRepeatNumber()
        getExamineNumber()
    }

    private fun guideView() {
        GuideViewUtil.addGuideImage(
                activity = mActivity,
                tag = "home_guidance_01",
                imageId = R.mipmap.pic_home_guide_1,
                listener = null
        )
    }


    private var mDisposable: Disposable? = null
    private var mDiagnosisSubmitBean: DiagnosisSubmitBean? = null

    /**
     * A null count leaves the layout as it was, zero hides it, and any other value is shown in
     * full with no 99+ cap.
     */
    private fun getExamineNumber() {
        ApiManager.apiService.getExamineNumber().subscribeOnMain(mActivity, false, {
            if (it.data == null) {
                return@subscribeOnMain
            } else if (it.data != 0) {
                layout_examine.visibility = View.VISIBLE
                tv_examine_number.text = it.data.toString()
            } else {
                layout_examine.visibility = View.GONE
            }
        })
    }

    private fun getRepeatNumber() {
        // Only iTotalRecords is read: a null or zero total hides the badge, so 42 shows "42" and
        // 150 shows "99+".
        ApiManager.apiService.getRepeatPrescriptionList(0, 1, 1).subscribeOnMain(mActivity, false, {
            if ((it.data?.iTotalRecords ?: 0) == 0) {
                tv_repeat_num.visibility = View.GONE
            } else {
                tv_repeat_num.visibility = View.VISIBLE
                tv_repeat_num.text = if (it.data?.iTotalRecords!! < 100) it.data?.iTotalRecords.toString() else "99+"
            }
        })
    }

    private fun getFamilyDocNumber() {
        ApiManager.apiService.personNum().subscribeOnMain(mActivity, false, {
            // Sets the count on every tile whose title matches the family-doctor label; a null
            // count keeps the old one. The whole list is then redrawn.
            mAdapter?.list?.filter { bean -> bean.title == "家庭医生" }?.forEach { bean ->
                it.data?.let { n -> bean.num = n }
            }
            mAdapter?.notifyDataSetChanged()
        })
    }

    private fun getDiagnosisNumber() {
        ApiManager.apiService.getMyOrdCount().subscribeOnMain(mActivity, false, {
            // A null count is treated as zero, which hides the badge.
            val data: Int = it.data ?: 0
            if (data == 0) {
                tv_inquiry_num.visibility = View.GONE
            } else {
                tv_inquiry_num.visibility = View.VISIBLE
                tv_inquiry_num.text = if (data < 100) data.toString() else "99+"
            }
        })
    }

    private fun checkVersion() {
        ApkCheckUtil.apkCheck.checkApkVersion(mActivity, onMessage = {})
    }

    private fun initUserData(showAuthDialog: Boolean) {
        // Only reads the cache when nothing is loaded, so a user already set by showDataSuccess is
        // not replaced by older cached data.
        if (userData == null) {
            userData = GlobalParam.getUserInfo()
        }
        img_doctor_avatar.loadImage(userData?.srcUser?.headImgUrl, R.mipmap.ic_default_doctor)
        tv_doctor_name.text = userData?.srcUser?.name
        // Type 2 always shows the assistant label. Type 3 shows the mapped occupation only at
        // status 3 and shows the assistant label otherwise. Any other type shows the occupation
        // only at status 3 and hides the label otherwise.
        if (userData?.srcUser?.type == 2) {
            tv_doctor_zhichen.visibility = View.VISIBLE
            tv_doctor_zhichen.text = "医生助手"
        } else if (userData?.srcUser?.type == 3) {
            if (userData?.srcUser?.status == 3) {
                if (userData?.srcUser?.title.isNullOrEmpty()) {
                    tv_doctor_zhichen.visibility = View.GONE
                } else {
                    tv_doctor_zhichen.visibility = View.VISIBLE
                    // title holds an occupation code; show its display value
                    tv_doctor_zhichen.text = DataUtlis.occupationData().associate {
                        it.codeKey to it.codeValue
                    }[userData?.srcUser?.title ?: ""] ?: ""
                }
            } else {
                tv_doctor_zhichen.visibility = View.VISIBLE
                tv_doctor_zhichen.text = "医生助手"
            }
        } else {
            if (userData?.srcUser?.status == 3) {
                if (userData?.srcUser?.title.isNullOrEmpty()) {
                    tv_doctor_zhichen.visibility = View.GONE
                } else {
                    tv_doctor_zhichen.visibility = View.VISIBLE
                    tv_doctor_zhichen.text = DataUtlis.occupationData().associate {
                        it.codeKey to it.codeValue
                    }[userData?.srcUser?.title ?: ""] ?: ""
                }
            } else {
                tv_doctor_zhichen.visibility = View.GONE
            }
        }
        // Type-2 users return before the verification banner is touched, so layout_auth and
        // btn_auth keep their previous state.
        if (userData?.srcUser?.type == 2) {
            return
        }
        if (showAuthDialog) {
            DialogAuth.showDialog(mActivity, data = userData!!)
        }
        val status = userData?.srcUser?.status
        // Status 3 hides the banner. Statuses 1 and 2 disable the button and use the in-progress
        // background. Status 4 uses that background but stays clickable. Status 0 and unknown
        // values use the waiting background, and unknown values get empty text.
        layout_auth.visibility = if (status == 3) View.GONE else View.VISIBLE
        btn_auth.text = when (status) {
            0 -> {
                "去认证"
            }
            1, 2 -> {
                "审核中"
            }
            3 -> {
                "已认证"
            }
            4 -> {
                "重新审核"
            }
            else -> {
                ""
            }
        }
        btn_auth.background = ContextCompat.getDrawable(mActivity, if (status == 1 || status == 2 || status == 4) R.drawable.shape_doctor_home_auth_ing else R.drawable.shape_doctor_home_wait_auth)
        btn_auth.isEnabled = !(status == 1 || status == 2)
    }

    override fun initData() {
        // Starts ProdUnitService each time initData runs.
        mActivity.startService(Intent(mActivity, ProdUnitService::class.java))
    }

    private fun initBus() {
        // Any screen can post on this key to make the home screen reload the user and redraw the
        // header.
        LiveEventBus.get()
                .with("refresh_home_status")
                .observe(this, Observer {
                    mPresenter!!.getUserInfo()
                })
    }

    private fun initAdapter() {
        // The click passes the tile index, so the when-branches depend on the order of
        // DataUtlis.getHomeData(). Indices outside 0..7 do nothing. The guards run in order: no
        // user loaded, then type 2, then the auth dialog.
        mAdapter = HomeTagAdapter(mActivity, DataUtlis.getHomeData()) {
            if (userData == null) {
                return@HomeTagAdapter
            }
            if (userData?.srcUser?.type == 2) {
                CustomToast(mActivity, "暂无该权限！").show()
                return@HomeTagAdapter
            }
            if (DialogAuth.showDialog(mActivity, data = userData!!)) {
                return@HomeTagAdapter
            }
            when (it) {
                0 -> {
                    initClickDialog()
                }
                1 -> {
                    NoticeListActivity.launch(mActivity)
                }
                2 -> {
                    ArticleActivity.launch(mActivity)
                }
                3 -> {
                    DoctorAdviseHistoryActivity.launch(mActivity)
                }
                4 -> {
                    SelectTemplateTypeActivity.launch(mActivity)
                }
                5 -> {
                    InquiryActivity.launch(mActivity)
                }
                6 -> {
                    FamilyDoctorActivity.launch(mActivity)
                }
                7 -> {
                    DoctorHelperListActivity.launch(mActivity)
                }
            }
        }
        home_recycler_tag.adapter = mAdapter
    }

    private fun initClickDialog() {
        val builder = MessageDialog.Builder(mActivity)
        builder.setMessage("请先确认好患者姓名，性别，年龄，手机号码")
        builder.setCommit("确定", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
                // After the confirmation, exactly one brand opens the editor with that brand's id.
                // Zero or several brands, including a null list, open the chooser.
                ApiManager.apiService.getBrands().subscribeOnMain(mActivity, false, {
                    if ((it.data?.size ?: 0) == 1) {
                        EditUserPrescribeActivity.launch(mActivity, it.data?.get(0)?.brandId.toString())
                    } else {
                        ChooseMechanismActivity.launch(mActivity, ArrayList(it.data ?: ArrayList()))
                    }
                }) {
                    CustomToast(mActivity, it).show()
                }
            }
        })
        builder.setCancel("取消", object : MessageDialog.OnClickListener {
            override fun onClick(builder: MessageDialog.Builder?) {
                builder!!.dismiss()
            }
        })
        builder.show()
    }

    override fun initListener() {
        super.initListener()
        // Inviting patients, special services and repeat prescriptions share the tiles' type-2 and
        // auth gates, without the tiles' null-user check.
        btn_invite_patient.setOnClickListener {
            if (userData?.srcUser?.type == 2) {
                CustomToast(mActivity, "暂无该权限！").show()
                return@setOnClickListener
            }
            if (DialogAuth.showDialog(mActivity, data = userData!!)) {
                return@setOnClickListener
            }
            InvitationPatientActivity.launch(mActivity)
        }
        // The auth dialog is checked only for type-1 users; every other type goes straight to the
        // order lookup. Double taps are filtered out.
        btn_mine_inquiry.setOnClickListener(object : OnNoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                if (userData?.srcUser?.type == 1) {
                    if (DialogAuth.showDialog(mActivity, data = userData!!)) {
                        return
                    }
                }
                getMyGroupOrdCount()
            }
        })
        btn_special_service.setOnClickListener {
            if (userData?.srcUser?.type == 2) {
                CustomToast(mActivity, "暂无该权限！").show()
                return@setOnClickListener
            }
            if (DialogAuth.showDialog(mActivity, data = userData!!)) {
                return@setOnClickListener
            }
            ServicePackageActivity.launch(mActivity)
        }
        btn_repeat_prescription.setOnClickListener {
            if (userData?.srcUser?.type == 2) {
                CustomToast(mActivity, "暂无该权限！").show()
                return@setOnClickListener
            }
            if (DialogAuth.showDialog(mActivity, data = userData!!)) {
                return@setOnClickListener
            }
            RepeatPrescriptionActivity.launch(mActivity)
        }
        // Opens the verification screen only once a user is loaded; it is disabled during review
        // by initUserData.
        btn_auth.setOnClickListener {
            if (userData != null) {
                AuthDoctorActivity.launch(mActivity, userData!!)
            }
        }
        // Opens with no type or auth gate.
        btn_examine.setOnClickListener {
            AdviseExamineActivity.launch(mActivity)
        }
    }

    private fun getMyGroupOrdCount() {
        ApiManager.apiService.getMyGroupOrdCount().subscribeOnMain(mActivity, false, { result ->
            val userList = result.data?.filter {
                it.mySelf != 1
            } ?: ArrayList()
            if (userList.isEmpty()) {
                val user = result.data?.filter {
                    it.mySelf == 1
                }?.firstOrNull()
                user?.let {
                    MyAskDiagnosisActivity.launch(mActivity, it.leadId, it.leadName, it.mySelf.toString(),it.prescriptionAuth)
                }
                        ?: MyAskDiagnosisListActivity.launch(mActivity)
            } else {
                MyAskDiagnosisListActivity.launch(mActivity)
            }
        }) {
            CustomToast(mActivity, it).show()
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_home
    }



    override fun showDataSuccess(data: Any) {
        // The LoginBean path is the reply to getUserInfo, from initView, pull-to-refresh or the
        // refresh_home_status event.
        if(data is LoginBean) {
            userData = data
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
            // Caching here means later reads through GlobalParam.getUserInfo see the fresh user.
            GlobalParam.saveUserInfo(data)
            // The auth dialog is shown only when the version-check dialog is not showing, so the
            // two are never stacked.
            initUserData(!ApkCheckUtil.apkCheck.dialogIsShow())
            val token: String = userData?.ryToken ?: ""
            // Connects with ryToken, or with an empty string when it is null.
            ConnectRc.connect(token, userData!!)
            // Tells other observers the user's status changed, passing the fresh LoginBean.
            LiveEventBus.get().with("refresh_user_status").postValue(data)
        }else if(data is DiagnosisSubmitBean){
            mDiagnosisSubmitBean = data
        }
    }

    /**
     * Stops the spinner so a failed refresh does not leave it spinning, then shows the error text.
     */
    override fun showDataError(str: String) {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
        CustomToast(mActivity, str).show()
    }

}
