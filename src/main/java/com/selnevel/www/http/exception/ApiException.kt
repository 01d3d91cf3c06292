/*
 * Runtime exception that carries either a wrapped cause with a numeric code, or a message wrapped
 * as its cause.
 */
package com.selnevel.www.http.exception

class ApiException : RuntimeException{
    private var code: Int? = null
    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }
    constructor(message: String) : super(Throwable(message))
}
