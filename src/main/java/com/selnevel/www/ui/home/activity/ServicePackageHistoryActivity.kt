/*
 * Hosts the service-package purchase history. The activity only supplies the layout and toolbar
 * settings, and initView puts a new SetServicePackageHistoryFragment into the
 * service_package_history_fragment container.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.prescription.fragment.SetServicePackageHistoryFragment

//续方包购买历史
class ServicePackageHistoryActivity : BaseUiActivity(){

    companion object{
        fun launch(context: Context) =
            context.startActivity(Intent(context, ServicePackageHistoryActivity::class.java))
    }

    override fun initView() {

        // Using replace means a fragment already in the container, such as one restored by the
        // fragment manager, is swapped for a fresh instance rather than stacked under it.
        supportFragmentManager.beginTransaction().replace(R.id.service_package_history_fragment, SetServicePackageHistoryFragment.newInstance()).commit()
    }

    override fun attachChildLayoutRes(): Int = R.layout.activity_service_package_history

    override fun getToolbarTitle(): String = "购买记录"


    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitleColor(): Int = R.color.color_323232
}
