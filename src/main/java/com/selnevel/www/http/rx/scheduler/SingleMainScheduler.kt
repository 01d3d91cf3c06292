/*
 * Transformer that runs work on the single shared-thread scheduler and delivers on the main
 * thread.
 */
package com.selnevel.www.http.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SingleMainScheduler<T> private constructor() : BaseScheduler<T>(Schedulers.single(), AndroidSchedulers.mainThread())
