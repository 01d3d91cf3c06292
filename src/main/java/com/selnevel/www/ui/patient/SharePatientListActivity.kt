/*
 * Opens a patient-selection screen and embeds one of three fragments, chosen by the runtime type
 * of the Serializable "info" extra. Each `launch` overload stores its bean under that same key.
 * `initView` then checks for ServicePackageListBean first, then ArticleListBean, and otherwise
 * treats the extra as a UsrMobileVisitForm.
 */
package com.selnevel.www.ui.patient

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.home.bean.ArticleListBean
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm
import com.selnevel.www.ui.prescription.bean.ServicePackageListBean

class SharePatientListActivity : BaseUiActivity() {
    /**
     * The overloads differ only in the bean type, which is what the type checks in `initView`
     * dispatch on.
     */
    companion object {
        fun launch(context: Context, info: ServicePackageListBean) {
            context.startActivity(Intent(context, SharePatientListActivity::class.java).putExtra("info", info))
        }

        fun launch(context: Context, info: UsrMobileVisitForm) {
            context.startActivity(Intent(context, SharePatientListActivity::class.java).putExtra("info", info))
        }

        fun launch(context: Context, info: ArticleListBean) {
            context.startActivity(Intent(context, SharePatientListActivity::class.java).putExtra("info", info))
        }
    }

    override fun initView() {
        // The else branch casts straight to UsrMobileVisitForm, so an extra of any other type
        // fails that cast.
        if (intent.getSerializableExtra("info") is ServicePackageListBean){
            val fragment = SharePatientListFragment.newInstance(intent.getSerializableExtra("info") as ServicePackageListBean)
            // `replace` puts the chosen fragment into the container, removing any fragment already
            // there.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_share_friend, fragment).commit()
        }else if (intent.getSerializableExtra("info") is ArticleListBean){
            val fragment = ShareArticleListFragment.newInstance(intent.getSerializableExtra("info") as ArticleListBean)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_share_friend, fragment).commit()
        }else {
            val fragment =
                SharePatientInquiryFragment.newInstance(intent.getSerializableExtra("info") as UsrMobileVisitForm)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_share_friend, fragment).commit()
        }
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_share_patient_list
    }

    /**
     * The same title is used whichever fragment is shown.
     */
    override fun getToolbarTitle() = "选择患者"
}
