/*
 * Contract for models: release resources on detach and track Rx disposables.
 */
package com.selnevel.www.base.model

import io.reactivex.disposables.Disposable

interface IModel {
    fun onDetach()
    fun addDisposable(disposable : Disposable)
}
