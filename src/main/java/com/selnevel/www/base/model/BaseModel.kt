/*
 * Collects a model's RxJava subscriptions in one CompositeDisposable. onDetach clears them, which
 * disposes each one and leaves the container usable for later additions.
 */
package com.selnevel.www.base.model

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the model's subscriptions and disposes them when its presenter detaches.
 */
open class BaseModel : IModel {
    private val mCompositeDisposable = CompositeDisposable()

    override fun onDetach() {
        mCompositeDisposable.clear()
    }

    override fun addDisposable(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }
}
