/*
 * Base subscriber for HTTP streams. onStart shows the loading dialog when enabled and checks
 * connectivity, onNext dismisses the dialog and routes each BaseBean by its code, and onError
 * turns a Throwable into text for the String onError hook. Subclasses supply onSuccess, and the
 * Context passed in is kept for dialogs, toasts and logout.
 */
package com.selnevel.www.http.rx

import android.content.Context

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.exception.ExceptionHandle
import com.selnevel.www.utils.LoadingUtils
import com.selnevel.www.utils.NetWorkUtil
import com.selnevel.www.widget.CustomToast

import io.reactivex.observers.ResourceObserver

//http请求的基础观察者，统一处理加载框、网络检查和返回码
abstract class BaseObserver<T : Any> : ResourceObserver<T> {

    /**
     * Defaults to true, so the one-argument constructor always shows the dialog.
     */
    private var bShowLoading: Boolean = true
    private var mContext: Context

    /**
     * Filled from the first Throwable and then kept, so later Throwables reuse that message.
     */
    private var mErrorMsg: String = ""


    constructor(context: Context?) {
        // context!! throws at construction when null is passed.
        mContext = context!!
    }

    /**
     * @param context
     * @param bShowLoading 是否显示动画
     */
    constructor(context: Context?, bShowLoading: Boolean) {
        this.bShowLoading = bShowLoading
        mContext = context!!
    }

    override fun onStart() {
        super.onStart()
        if (bShowLoading)
            LoadingUtils.show(mContext)

        if (!NetWorkUtil.isConnected(mContext)) {
            CustomToast(mContext, "当前网络不可用，请检查网络设置").show()
            onComplete()
        }

    }


    override fun onNext(t: T) {
        LoadingUtils.dismiss()
        // Values that are not a BaseBean reach no callback; code "0", "00" or "20" goes to
        // onSuccess, "01" goes to GlobalParam.logoutSuccess, and any other code hands bean.msg to
        // onError.
        if (t is BaseBean<*>) {
            val bean: BaseBean<*> = t
            when (bean.code) {
                "0", "00", "20" -> onSuccess(t)
                "01" -> GlobalParam.logoutSuccess(mContext)
                else -> {
                    onError(bean.msg)
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        try {
            LoadingUtils.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()

        }
        //获得异常信息
        if (mErrorMsg.isEmpty()) mErrorMsg = ExceptionHandle.handleException(e)
        onError(mErrorMsg)
    }

    override fun onComplete() {
        try {
            LoadingUtils.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    protected abstract fun onSuccess(t: T)

    protected open fun onError(t: String) {}

    protected open fun onNotBody(t: T) {}
}
