/*
 * Hosts ShareNewPatientListFragment under a "选择患者" toolbar with a white background. launch puts
 * content, sendType and objId into the intent, and initView hands them to the fragment in the same
 * order.
 */
package com.selnevel.www.ui.patient

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class ShareNewPatientListActivity : BaseUiActivity(){

	override fun attachChildLayoutRes(): Int {
		return R.layout.activity_share_new_patient_list
	}

	override fun initView() {
		// sendType falls back to 1 when the extra is absent; objId may be null because launch
		// defaults it to null.
		supportFragmentManager.beginTransaction().replace(R.id.layout_content, ShareNewPatientListFragment.newInstance(intent.getStringExtra("content"),intent.getIntExtra("sendType",1),intent.getStringExtra("objId"))).commit()
	}

	override fun getToolbarTitle(): String {
		return "选择患者"
	}

	override fun getToolbarBackIcon(): Int {
		return R.mipmap.nav_icon_back
	}

	override fun getToolbarTitleColor(): Int {
		return R.color.color_323232
	}

	override fun getToolbarBgColor(): Int {
		return R.color.white
	}
	companion object {
		/**
		 * objId is optional; an omitted value is put into the intent as null.
		 */
		fun launch(context: Context, content: String,sendType: Int,objId: String?=null) =
			context.startActivity(
				Intent(
					context,
					ShareNewPatientListActivity::class.java
				).putExtra("content", content).putExtra("sendType", sendType).putExtra("objId", objId)
			)
	}
}
