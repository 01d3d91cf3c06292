/*
 * Inflates a subclass layout once and reuses that root view, then on the first view creation runs
 * the setup hooks in a fixed order. lazyLoad runs at most once per instance: only when setup has
 * marked the view prepared and the user-visible hint is true, whichever of the two comes last.
 * onViewDetach runs from onDestroy.
 */
package com.selnevel.www.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import kotlin.properties.Delegates

abstract class BaseFragment : Fragment() {

    var mActivity: AppCompatActivity by Delegates.notNull()
        protected set

    protected var mRootView: ViewGroup? = null
    private var isViewPrepare = false
    private var hasLoadData = false
    protected var isNavigationViewInit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading this before onCreate throws, since the notNull delegate has no value yet.
        mActivity = activity!! as AppCompatActivity
    }

    abstract fun attachLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            mRootView = inflater.inflate(attachLayoutRes(), container, false) as ViewGroup
        }
        return mRootView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Once the flag is set, the whole body, super call included, is skipped, so the setup
        // hooks run once per instance even when the view is created again.
        if (!isNavigationViewInit) {
            super.onViewCreated(view, savedInstanceState)
            initBaseLayout(mRootView)
            isViewPrepare = true
            onViewAttach()
            initView(view)
            initData()
            initListener()
            lazyLoadDataIfPrepared()
            isNavigationViewInit = true
        }
    }

    private fun lazyLoadDataIfPrepared() {
        // If the hint turns true before the view exists, this check fails there and succeeds after
        // setup; hasLoadData then blocks every later call.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            lazyLoad()
            hasLoadData = true
        }
    }

    protected open fun lazyLoad() {

    }

    /**
     * base layout
     */
    protected open fun initBaseLayout(rootView: ViewGroup?) {}

    abstract fun initView(view: View)

    protected open fun onViewAttach() {}

    protected open fun onViewDetach() {}

    open fun initData() {}

    protected open fun initListener() {}

    override fun onDestroy() {
        super.onDestroy()
        onViewDetach()
    }
}
