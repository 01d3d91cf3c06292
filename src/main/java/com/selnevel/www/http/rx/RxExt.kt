/*
 * Applies SchedulerUtils.ioToMain() to an Observable and subscribes it with a BaseObserver built
 * from the context and loading flag. That observer's callbacks are forwarded to the caller's
 * lambdas.
 */
package com.selnevel.www.http.rx

import android.content.Context
import com.selnevel.www.http.rx.BaseObserver
import com.selnevel.www.http.rx.SchedulerUtils
import io.reactivex.Observable

fun <T : Any> Observable<T>.subscribeOnMain(context: Context, isShowLoading: Boolean = true, onSuccess: (t: T) -> Unit, onNotBody: ((t: T) -> Unit)? = null, onError:((t: String) -> Unit)? = null) {
    this.compose(SchedulerUtils.ioToMain())
            .subscribe(object : BaseObserver<T>(context, isShowLoading) {
                override fun onSuccess(t: T) {
                    onSuccess.invoke(t)
                }

                // With no onError lambda this returns Unit, so this layer drops the error string.
                override fun onError(t: String) = onError?.invoke(t)?:Unit

                override fun onNotBody(t: T) = onNotBody?.invoke(t)?:Unit

            })
}
