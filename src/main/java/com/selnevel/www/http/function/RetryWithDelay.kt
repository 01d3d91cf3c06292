/*
 * Turns an Rx stream of errors into retry signals. Each error is paired with its attempt number.
 * Connection, timeout and HTTP failures are answered with a timer, and other errors are
 * re-emitted.
 */
package com.selnevel.www.http.function

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class RetryWithDelay : Function<Observable<out Throwable>, Observable<*>> {

    private var maxRetryCount = 3//最大重试次数

    private var retryDelayMillis: Long = 1000 * 3//重试间隔

    constructor()
    constructor(maxRetryCount: Int, retryDelayMillis: Long) {
        this.maxRetryCount = maxRetryCount
        this.retryDelayMillis = retryDelayMillis
    }
    constructor(retryDelayMillis: Long) {
        this.retryDelayMillis = retryDelayMillis
    }
    override fun apply(observable: Observable<out Throwable>): Observable<*> {
        // Indices run from 1 to maxRetryCount + 1, so zip pairs at most that many errors with an
        // attempt number.
        return observable.zipWith(Observable.range(1, maxRetryCount + 1), BiFunction<Throwable, Int, Wrapper> { t1, t2 ->  Wrapper(t2, t1)})
            .flatMap {
                val throwable = it.throwable
                if ((throwable is ConnectException
                            || throwable is SocketTimeoutException
                            || throwable is TimeoutException || throwable is HttpException) && it.index < maxRetryCount + 1) {
                    // The delay grows linearly with the attempt number. With the defaults the
                    // waits are 3000, 6000 and 9000 ms, and the fourth error is re-emitted.
                    Observable.timer(retryDelayMillis * it.index, TimeUnit.MILLISECONDS)
                } else {
                    Observable.error<Throwable>(it.throwable)
                }
            }
    }

    private inner class Wrapper(val index: Int, val throwable: Throwable)

}
