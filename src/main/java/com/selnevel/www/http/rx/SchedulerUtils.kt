/*
 * Returns a new IO-to-main-thread transformer on every call.
 */
package com.selnevel.www.http.rx

import com.selnevel.www.http.rx.scheduler.IoMainScheduler

object SchedulerUtils {

    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }

}
