/*
 * Drives a list screen's page load. loadListData wraps the caller's Observable in a BaseObserver,
 * hands the observer to ListModel to track and to subscribe, and lets the view judge each result
 * before routing it to success or to one of two error callbacks. attachView must come first: with
 * no view, loadListData returns at once, and with no model nothing is subscribed. detachView
 * disposes the model's subscriptions and drops view and model.
 */
package com.selnevel.www.base.presenter

import android.content.Context
import com.selnevel.www.base.model.ListModel
import com.selnevel.www.http.rx.BaseObserver
import io.reactivex.Observable

/**
 * Loads one page of a list for an IListView: the result's own message decides between success and error.
 */
class ListPresenter<T : Any> : IPresenter<ListPresenter.IListView<T>> {

    interface IListView<T> {
        fun checkNeedShowProgress()

        /** "" when the result is good, else the message to show. */
        fun getDataSuccess(result: T): String
        fun loadListDataSuccess(isRefresh: Boolean, result: T)
        fun firstLoadListDataError(isRefresh: Boolean, msg: String)
        fun loadListDataError(errMsg: String)
        fun loadListDataComplete()
    }

    private var mContext: Context? = null
    private var mView: IListView<T>? = null
    private var mModel: ListModel<T>? = null

    override fun attachView(context: Context, mView: IListView<T>) {
        mContext = context
        this.mView = mView
        mModel = ListModel()
    }

    override fun detachView() {
        mModel?.onDetach()
        mModel = null
        mView = null
    }

    fun loadListData(observable: Observable<T>, isRefresh: Boolean, isCreate: Boolean) {
        val view = mView ?: return
        view.checkNeedShowProgress()
        val observer = object : BaseObserver<T>(mContext, false) {
            override fun onSuccess(t: T) {
                // The screen may have detached while the request ran; in that case the result is
                // dropped.
                val v = mView ?: return
                val msg = v.getDataSuccess(t)
                // An empty message means success. Any other text takes the same error path as a
                // network failure, and loadListDataComplete follows either way.
                if (msg.isEmpty()) v.loadListDataSuccess(isRefresh, t) else onFailed(msg)
                v.loadListDataComplete()
            }

            override fun onError(t: String) {
                onFailed(t)
                mView?.loadListDataComplete()
            }

            private fun onFailed(msg: String) {
                // isCreate picks firstLoadListDataError over loadListDataError, and only the first
                // of the two also receives isRefresh.
                if (isCreate) mView?.firstLoadListDataError(isRefresh, msg) else mView?.loadListDataError(msg)
            }
        }
        mModel?.addDisposable(observer)
        mModel?.getListData(observable, observer)
    }
}
