package com.selnevel.www.ui.prescription.activity

/**
 * Ignores its argument, for callers that must pass a (String) -> Unit.
 */
object InitDataEmptyLambda : (String) -> Unit {
    // do nothing for initData
    override fun invoke(it: String) {
    }
}
