/*
 * Transformer that runs work on the calling thread's trampoline queue and delivers on the main
 * thread.
 */
package com.selnevel.www.http.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TrampolineMainScheduler<T> private constructor() : BaseScheduler<T>(Schedulers.trampoline(), AndroidSchedulers.mainThread())
