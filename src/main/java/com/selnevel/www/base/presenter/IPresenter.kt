package com.selnevel.www.base.presenter

import android.content.Context

/**
 *  Describe :mvp  model presenter
 */
interface IPresenter <V>{
    /**
     * Must be called before requesting data; pair it with detachView.
     */
    fun attachView(context: Context, mView: V)
    fun detachView()
}
