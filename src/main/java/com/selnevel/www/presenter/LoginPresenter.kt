/*
 * Validates name, phone, code and password input for SMS sending, registration and login, then
 * runs the matching LoginModel request and routes the result to the LoginView. Each method stops
 * at the first failing check and shows a CustomToast, so no request is made for bad input.
 * Requests go through subscribeOnMain with mContext, which must be set before any call or the !!
 * throws, and a null mModel makes the call do nothing. Successful registration and login store the
 * phone in GlobalParam.loginPhone.
 */
package com.selnevel.www.presenter

import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.model.IView
import com.selnevel.www.base.presenter.BasePresenter
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.model.LoginModel
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.http.rx.subscribeOnMain

class LoginPresenter : BasePresenter<LoginPresenter.LoginView, LoginModel>() {
    override fun initModel() {
        // initModel supplies the LoginModel that every request method reaches through mModel.
        mModel = LoginModel()
    }

    interface LoginView : IView<Any> {
        fun sendMsgSuccess(bean: BaseBean<*>)
    }

    fun sendMsg(phone: String) {
        if (phone.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入手机号").show()
            return
        }
        // Only the length is counted: "1380013800" with 10 characters is rejected, and any 11
        // characters pass.
        if (phone.length != 11) {
            CustomToast(MyApplication.getApplication(), "请输入11位手机号").show()
            return
        }
        mModel?.sendMsg(phone)?.let {
            // Send errors are shown as a toast, whereas register and the login methods hand their
            // errors to showDataError.
            it.subscribeOnMain(mContext!!, onSuccess = {
                mView?.sendMsgSuccess(it)
            }, onError = {
                CustomToast(MyApplication.getApplication(), it).show()
            })
        }
    }

    fun register(
        phone: String,
        code: String,
        name: String,
        hospitalName: String,
        departName: String
    ) {
        // The checks run in this order, so an empty name is reported even when the phone is also
        // empty.
        if (name.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入姓名").show()
            return
        }
        if (phone.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入手机号").show()
            return
        }
        if (phone.length != 11) {
            CustomToast(MyApplication.getApplication(), "请输入11位手机号").show()
            return
        }
        if (code.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入验证码").show()
            return
        }
        // hospitalName and departName are not checked and may be empty, and the third argument is
        // always an empty string.
        mModel?.register(phone, code, "", name, hospitalName, departName)?.let {
            it.subscribeOnMain(mContext!!, onSuccess = {
                GlobalParam.loginPhone = phone
                mView?.showDataSuccess(it)
            }, onError = {
                mView?.showDataError(it)
            })
        }
    }

    fun loginCode(phone: String, code: String) {
        if (phone.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入手机号").show()
            return
        }
        if (phone.length != 11) {
            CustomToast(MyApplication.getApplication(), "请输入11位手机号").show()
            return
        }
        if (code.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入验证码").show()
            return
        }
        mModel?.loginCode(phone, code, "")?.let {
            // If the response data is null, the success path neither stores the phone nor notifies
            // the view, so the screen gets no callback at all.
            it.subscribeOnMain(mContext!!, onSuccess = {
                it.data?.let { bean ->
                    GlobalParam.loginPhone = phone
                    mView?.showDataSuccess(bean)
                }
            }, onError = {
                mView?.showDataError(it)
            })
        }
    }

    fun loginPassword(phone: String, password: String) {
        if (phone.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入手机号").show()
            return
        }
        if (phone.length != 11) {
            CustomToast(MyApplication.getApplication(), "请输入11位手机号").show()
            return
        }
        if (password.isEmpty()) {
            CustomToast(MyApplication.getApplication(), "请输入密码").show()
            return
        }
        mModel?.loginPassword(phone, password, "")?.let {
            // This mirrors loginCode: only non-null data is forwarded, and the phone is saved just
            // before the view is notified.
            it.subscribeOnMain(mContext!!, onSuccess = {
                it.data?.let { bean ->
                    GlobalParam.loginPhone = phone
                    mView?.showDataSuccess(bean)
                }
            }, onError = {
                mView?.showDataError(it)
            })
        }
    }

}
