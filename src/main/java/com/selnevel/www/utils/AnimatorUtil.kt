/*
 * Plays a view animation loaded from an animation resource id, with a decelerating interpolator.
 * Both methods take the same steps: load the resource with the given context, replace its
 * interpolator, attach a listener whose callbacks do nothing, clear any animation already on the
 * view and start the new one. What the effect looks like comes only from the resource id passed
 * in.
 */
package com.selnevel.www.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator

object AnimatorUtil {
    fun showAnimation(context: Context, view: View, animal: Int) {
        val animation: Animation =
            AnimationUtils.loadAnimation(context, animal)
        //减速的效果
        animation.interpolator = DecelerateInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Clearing first stops any animation still attached to the view before the new one is set
        // and started.
        view.clearAnimation()
        view.startAnimation(animation)
    }

    fun hideAnimation(context: Context, view: View, animal: Int) {
        val animation: Animation =
            AnimationUtils.loadAnimation(context, animal)
        //减速的效果
        animation.interpolator = DecelerateInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        view.clearAnimation()
        view.startAnimation(animation)
    }
}
