/*
 * Counts down 60 seconds. start reports 60 at once, an Rx interval then reports one less each
 * second, and onFinish follows the report of 0. start first cancels any running count, and cancel
 * stops a count without calling onFinish.
 */
package com.selnevel.www.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The SMS-code countdown: reports the seconds left once a second, then finishes.
 */
class TimeCountHelper private constructor() {

    interface TimeCountListener {
        fun onChange(aLong: Long)
        fun onFinish()
    }

    private var listener: TimeCountListener? = null
    private var disposable: Disposable? = null

    fun setTimeCountListener(listener: TimeCountListener): TimeCountHelper {
        this.listener = listener
        return this
    }

    fun start() {
        cancel()
        listener?.onChange(SECONDS)
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .take(SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener?.onChange(SECONDS - it - 1) }, {}, { listener?.onFinish() })
    }

    fun cancel() {
        disposable?.dispose()
        disposable = null
    }

    companion object {
        private const val SECONDS = 60L

        fun newInstance(): TimeCountHelper = TimeCountHelper()
    }
}
