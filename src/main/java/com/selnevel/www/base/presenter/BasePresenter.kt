/*
 * Base for MVP presenters that hold a view, a model and a context. attachView stores the view and
 * context, lets the subclass build its model, then registers the presenter and a lifecycle-aware
 * model on a LifecycleOwner view. Disposables gathered through addDisposable are cleared in
 * detachView, which also detaches and drops the model and view.
 */
package com.selnevel.www.base.presenter

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.orhanobut.logger.Logger
import com.selnevel.www.base.model.BaseModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePresenter<V,M : BaseModel> : IPresenter<V>, LifecycleObserver {
    var mView: V? = null
    var mModel : M? = null
    var mContext:Context? = null
    private var mCompositeDisposable : CompositeDisposable? = null
    private class MvpViewNotAttachedException : RuntimeException(
        "Please call IPresenter.attachView(IBaseView) before" + " requesting data to the IPresenter"
    )
    private fun isViewAttached(): Boolean {
        return mView != null
    }


    abstract fun initModel()
    override
    fun attachView(context:Context,mView: V) {
        this.mView = mView
        mContext = context
        // Runs after mView and mContext are set, so subclasses may use them; mModel must be
        // assigned here to get the lifecycle registration below.
        initModel()
        if (mView is LifecycleOwner) {
            (mView as LifecycleOwner).lifecycle.addObserver(this)
            if (mModel != null && mModel is LifecycleObserver){
                (mView as LifecycleOwner).lifecycle.addObserver(mModel as LifecycleObserver)
            }
        }
    }

    override
    fun detachView() {
        unDispose()
        mModel?.onDetach()
        mModel = null
        mView = null
        mCompositeDisposable = null
    }

    open fun addDisposable(disposable:Disposable?) {
        // Created lazily, so adding after detachView starts a new container.
        if(mCompositeDisposable == null){
            mCompositeDisposable = CompositeDisposable()
        }
        disposable?.let {
            mCompositeDisposable?.add(it)
        }

    }
    private fun unDispose() {
        if (mCompositeDisposable != null) {
            // clear() disposes every added subscription but keeps the container reusable.
            mCompositeDisposable?.clear()
        }
        mCompositeDisposable = null
    }
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner){
        Logger.e("presenter","====presenter=onDestroy======")
        // Only unregisters; detachView is not called here.
        owner.lifecycle.removeObserver(this)
    }
    /**
     * Checks if a view is attached to this presenter. You should always call it before making
     * a request to a view.
     */
    open fun checkViewAttached() {
        // Throws when mView is null, e.g. before attachView or after detachView.
        if (!isViewAttached()) {
            throw  MvpViewNotAttachedException()
        }
    }

}
