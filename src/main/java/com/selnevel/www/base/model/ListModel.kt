/*
 * Generic model that subscribes a given observable to an observer the caller supplies.
 */
package com.selnevel.www.base.model

import com.selnevel.www.http.rx.BaseObserver
import com.selnevel.www.http.rx.SchedulerUtils
import io.reactivex.Observable

class ListModel<T : Any> :BaseModel(){
     fun getListData(observable: Observable<T>?,response: BaseObserver<T>) {
        // A null observable is ignored silently.
        observable?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(response)
    }
}
