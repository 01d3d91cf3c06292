/*
 * Lists the BrandBean entries passed in at launch and opens EditUserPrescribeActivity for the
 * entry the user taps. The screen stays open until a "finish_user_set" event arrives on
 * LiveEventBus, and then it closes. The list travels as a Serializable extra under the key "data".
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.ui.prescription.adapter.ChooseMechanismAdapter

import kotlinx.android.synthetic.main.activity_choose_mechanism.*

import java.io.Serializable

/**
 * 请选择机构
 */
class ChooseMechanismActivity : BaseUiActivity() {
    override fun attachChildLayoutRes(): Int = R.layout.activity_choose_mechanism
    override fun getToolbarTitle(): String = "请选择机构"

    companion object {
        fun launch(context: Context, list: ArrayList<BrandBean>?) {
            context.startActivity(Intent(context, ChooseMechanismActivity::class.java).apply {
                // A null list is stored as a null extra, and initView's cast then hands the
                // adapter null.
                putExtra("data", list as Serializable?)
            })
        }
    }

    override fun initView() {
        // as? yields null instead of throwing when the extra is missing or is not an ArrayList.
        // The element type is not checked at runtime.
        val adapter = ChooseMechanismAdapter(this, intent.getSerializableExtra("data") as? ArrayList<BrandBean>) {
            EditUserPrescribeActivity.launch(this, it)
        }
        recycler_view.adapter = adapter
        // The observer is bound to this activity's lifecycle, so it stops receiving events once
        // the activity is destroyed.
        LiveEventBus.get().with("finish_user_set").observe(this, Observer {
            finish()
        })
    }
}
