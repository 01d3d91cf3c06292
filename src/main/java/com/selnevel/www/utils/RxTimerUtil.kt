/*
 * Runs a block once after a delay; the returned Disposable lets cancel stop it, and cancel also
 * accepts null.
 */
package com.selnevel.www.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Runs a block on the main thread after a delay.
 */
object RxTimerUtil {
    fun postDelay(ms: Long, block: () -> Unit): Disposable {
        // The timer fires on Rx's computation scheduler, so observeOn moves the block to the main
        // thread.
        return Observable.timer(ms, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { block() }
    }

    fun cancel(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
