/*
 * Checks the phone, verification code and new-password input locally, and only then asks
 * LoginModel to send a code or set the password. Each check that fails shows a toast and returns,
 * so only the first problem is reported. sendMsg reports only success, through sendMsgSuccess.
 * setPassword sends both its result and its error through the generic showDataSuccess and
 * showDataError. initModel must have set mModel first, otherwise the safe calls do nothing.
 */
package com.selnevel.www.presenter

import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.model.IView
import com.selnevel.www.base.presenter.BasePresenter
import com.selnevel.www.model.LoginModel
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.widget.CustomToast

import com.selnevel.www.http.rx.subscribeOnMain

class SetPasswordPresenter : BasePresenter<SetPasswordPresenter.LoginView, LoginModel>() {

    override fun initModel() {
        mModel = LoginModel()
    }

    interface LoginView : IView<Any> {

        fun sendMsgSuccess(bean: BaseBean<*>)

    }


    //发送验证码
    fun sendMsg(phone: String) {
        if (phone.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入手机号").show()
            return
        }
        // The check counts characters only, so a 10-character entry is rejected, but 11 non-digit
        // characters would pass.
        if (phone.length != 11) {
            CustomToast(MyApplication.getApplication(), "请输入11位手机号").show()
            return
        }

        // No onError is given here, so this presenter does not pass a failed send to the view.
        mModel?.sendMsg(phone)?.subscribeOnMain(mContext!!, onSuccess = {
            mView?.sendMsgSuccess(it)
        })
    }

    //设置新密码
    fun setPassword(phone: String, newPass: String, code: String) {

        if (phone.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入手机号").show()
            return
        }
        if (phone.length != 11) {
            CustomToast(MyApplication.getApplication(), "请输入11位手机号").show()
            return
        }

        // The checks run in a fixed order (phone, then code, then password), so the user sees the
        // message for the earliest field that is wrong.
        if (code.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入验证码").show()
            return
        }

        if (newPass.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请入新密码").show()
            return
        }
        // The password is accepted only when CommonUtil.hasLetter returns true for it; no length
        // is checked here.
        if (!CommonUtil.hasLetter(newPass)) {
            CustomToast(MyApplication.getApplication(), "请输入正确的密码格式").show()
            return
        }

        // Unlike sendMsg, this uses mView!!, so it throws if the view is gone when the result
        // arrives.
        mModel?.setPassword(phone, newPass, code)?.subscribeOnMain(mContext!!, onSuccess = {
            mView!!.showDataSuccess(it)
        }, onError = { it ->
            mView!!.showDataError(it)
        })
    }


}
