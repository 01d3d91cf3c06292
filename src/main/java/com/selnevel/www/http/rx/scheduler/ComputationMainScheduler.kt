/*
 * Transformer that computes on the computation scheduler and delivers results on the Android main
 * thread.
 */
package com.selnevel.www.http.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ComputationMainScheduler<T> private constructor() : BaseScheduler<T>(Schedulers.computation(), AndroidSchedulers.mainThread())
