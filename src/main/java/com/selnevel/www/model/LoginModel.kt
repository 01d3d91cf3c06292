/*
 * Builds the form maps for the login, registration and password calls and hands each map to the
 * matching ApiManager.apiService method. Each returned Observable is passed back without change. A
 * Kotlin parameter name can change freely, but a map key must stay as the server expects.
 */
package com.selnevel.www.model

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.base.model.BaseModel
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.LoginBean

import io.reactivex.Observable

class LoginModel : BaseModel() {

    /**
     * 给该手机号发送验证码
     */
    fun sendMsg(phone: String): Observable<BaseBean<Any>> {
        val params = HashMap<String, Any>()
        // The phone number is the only field sent.
        params["phone"] = phone
        return ApiManager.apiService.sendMsg(params)
    }

    /**
     * 通过验证码登录
     */
    fun loginCode(
        phone: String,
        code: String,
        cid: String
    ): Observable<BaseBean<LoginBean>> {
        val params = HashMap<String, Any>()
        params["phone"] = phone
        // The code parameter is sent under the key verificationCode. cid is sent with both logins
        // and with registration.
        params["verificationCode"] = code
        params["cid"] = cid
        return ApiManager.apiService.loginCode(params)
    }


    /**
     * 注册
     */
    fun register(
        phone: String,
        code: String,
        cid: String,
        name: String,
        hospitalName: String,
        departName: String
    ): Observable<BaseBean<Any>> {
        val params = HashMap<String, Any>()
        params["phone"] = phone//手机号
        params["verificationCode"] = code//验证码
        params["cid"] = cid
        params["name"] = name//医生名称
        params["hospitalName"] = hospitalName//医院名称
        params["departName"] = departName//科室名称
        return ApiManager.apiService.register(params)
    }


    /**
     * 通过密码登录
     */
    fun loginPassword(
        phone: String,
        pass: String,
        cid: String
    ): Observable<BaseBean<LoginBean>> {
        val params = HashMap<String, Any>()
        params["phone"] = phone
        // The password is sent as given under the key pass; no transformation happens here.
        params["pass"] = pass
        params["cid"] = cid
        return ApiManager.apiService.loginPassword(params)
    }

    /**
     * 设置密码
     */
    fun setPassword(
        phone: String,
        newPass: String,
        verificationCode: String
    ): Observable<BaseBean<Any>> {
        val params = HashMap<String, Any>()
        params["phone"] = phone
        // Uses the same verificationCode key as loginCode and register, but sends no cid.
        params["newPass"] = newPass
        params["verificationCode"] = verificationCode
        return ApiManager.apiService.setPassword(params)
    }

}
