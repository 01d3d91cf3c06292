/*
 * Shows the logged-in user's personal-center screen and sends button taps to the account, service
 * setting, profile editing, phone, settings and invite flows. The user record starts from
 * GlobalParam.userInfo and is replaced whenever a LoginBean arrives on the "refresh_user_status"
 * LiveEventBus channel, after which initData recomputes which buttons are visible. The income and
 * service-setting handlers both need a non-empty comma-separated binding list. The income path
 * also goes through a verification dialog unless TimeUtils.isToday() is true. Every view lookup
 * uses requireView(), so the fragment's view must exist when these methods are called.
 */
package com.selnevel.www.ui.mine

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiFragment
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.mine.user.AccountActivity
import com.selnevel.www.ui.mine.user.EditDoctorInfoActivity
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DialogAuth
import com.selnevel.www.utils.TimeUtils
import com.selnevel.www.widget.AccountCodeDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.ShareDialog
import com.selnevel.www.http.rx.subscribeOnMain

class MineFragment : BaseUiFragment() {

    /**
     * Holds the user shown by this screen; it is taken from the global copy only while still null,
     * then overwritten by bus events.
     */
    private var userData: LoginBean? = null

    override fun initView(view: View) {
        if (userData == null)
            userData = GlobalParam.userInfo
        // Observing with this fragment as lifecycle owner ties delivery to its lifecycle. Values
        // of any type other than LoginBean are ignored, and a LoginBean reruns initData so button
        // visibility follows the new status.
        LiveEventBus.get()
            .with("refresh_user_status")
            .observe(this, Observer { temp ->
                if (temp is LoginBean) {
                    userData = temp
                    initData()
                }
            })
    }

    override fun initData() {
        //按用户类型和状态隐藏账户余额，服务设置，修改信息按钮
        if ((userData?.srcUser?.type == 2 || (userData?.srcUser?.type == 3 && userData?.srcUser?.status != 3))) {
            requireView().findViewById<TextView>(R.id.btn_user_income).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_service_setting).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_edit_info).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.btn_user_income).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_service_setting).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_edit_info).visibility = View.VISIBLE
        }
    }


    override fun isHintBack(): Boolean {
        return true
    }

    override fun initListener() {
        //账户余额
        requireView().findViewById<TextView>(R.id.btn_user_income).setOnClickListener {
            if (DialogAuth.showDialog(mActivity, userData!!)) return@setOnClickListener
            // Splitting and dropping empty pieces turns "a,,b," into [a, b], while an empty or
            // comma-only string gives an empty list, which leads to the toast below.
            val list = userData?.srcUser?.bindingMechanism?.split(",")?.filter { it.isNotEmpty() }
            if (list.isNullOrEmpty()) {
                CustomToast(mActivity, "暂未绑定机构").show()
                return@setOnClickListener
            }
            //判断是否为当天
            if (TimeUtils.isToday()) {
                AccountActivity.launch(mActivity, ArrayList(list), userData?.srcUser?.bindingMechanism ?: "")
            } else {
                AccountCodeDialog.Builder(mActivity)
                    .setPhone(userData?.phone ?: "")
                    .setCommit { inviteCode, dialog ->
                        ApiManager.apiService.checkVerification(inviteCode ?: "", "")
                            .subscribeOnMain(mActivity, onSuccess = {
                                GlobalParam.setOpenTime()
                                AccountActivity.launch(
                                    mActivity,
                                    ArrayList(list),
                                    userData?.srcUser?.bindingMechanism ?: ""
                                )
                            }, onError = {
                                CustomToast(mActivity, it).show()
                            })
                        // The dialog closes right after the request is subscribed, not when it
                        // answers, so a failure appears as a toast after the dialog is gone.
                        dialog!!.dismiss()
                    }
                    .setCancel {
                        it!!.dismiss()
                    }
                    .show()
            }
        }

        //服务设置
        requireView().findViewById<TextView>(R.id.btn_service_setting).setOnClickListener {
            if (DialogAuth.showDialog(mActivity, userData!!)) return@setOnClickListener
            // Same binding-list check as the income button, but without the verification step.
            val list = userData?.srcUser?.bindingMechanism?.split(",")?.filter { it.isNotEmpty() }
            if (list.isNullOrEmpty()) {
                CustomToast(mActivity, "暂未绑定机构").show()
                return@setOnClickListener
            }
            ServiceSettingActivity.launch(mActivity, ArrayList(list), userData?.srcUser?.bindingMechanism ?: "")
        }
        //修改资料
        requireView().findViewById<TextView>(R.id.btn_edit_info).setOnClickListener {
            EditDoctorInfoActivity.launch(mActivity, EditDoctorInfoActivity.EDIT)
        }
        //拨打客服电话
        requireView().findViewById<TextView>(R.id.btn_customer_service).setOnClickListener {
            CommonUtil.callPhone(mActivity, "4000000000")
        }
        //设置
        requireView().findViewById<TextView>(R.id.btn_setting).setOnClickListener {
            SettingActivity.launch(mActivity)
        }
        //邀请好友
        requireView().findViewById<TextView>(R.id.btn_invite).setOnClickListener {
            val api = ApiManager.apiService.getRecommendUrl()
            // The share dialog appears only when the response data is a String, which is used as
            // the shared link. Any other data type ends silently, and request errors show a toast.
            api.subscribeOnMain(mActivity, false, {
                if (it.data is String) {
                    val dialog: ShareDialog =
                        ShareDialog(mActivity, "分享链接到微信，邀请医生好友注册")
                    dialog.setSendType(5)
                    // The name falls back to an empty string when the user or name is null, so the
                    // title then starts with the fixed suffix.
                    dialog.setShareTitle("${userData?.srcUser?.name ?: ""}医生邀请您注册示例平台")
                    dialog.setShareDescription("【示例平台】让执业更简单，让管理更方便。")
                    dialog.setShareContent(it.data.toString())
                    dialog.show()
                }
            }, onError = {
                CustomToast(mActivity, it).show()
            })
        }
    }

    /**
     * This layout must contain every id that the requireView().findViewById calls here look up.
     */
    override fun attachChildLayoutRes(): Int {
        return R.layout.fragment_mine
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarTitle(): String {
        return "个人中心"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }
}
