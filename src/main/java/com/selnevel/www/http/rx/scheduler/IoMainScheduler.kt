/*
 * Transformer that runs work on the IO scheduler and delivers results on the main thread.
 */
package com.selnevel.www.http.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainScheduler<T> : BaseScheduler<T>(Schedulers.io(), AndroidSchedulers.mainThread())
