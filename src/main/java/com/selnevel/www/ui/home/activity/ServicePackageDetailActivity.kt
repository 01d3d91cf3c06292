/*
 * Shows the details of one service-package order. The order id passed to launch is read lazily
 * from the intent. initData fetches the order once: on success it fills the package, patient,
 * payment and item views, and on failure it shows the error text in a toast. The toolbar overrides
 * give the base class its title, back icon and colors.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.adapter.ServicePackagePayAdapter
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.activity_service_package_detail.*
import com.selnevel.www.http.rx.subscribeOnMain
import java.text.SimpleDateFormat
import java.util.Date

//续方包购买详情
class ServicePackageDetailActivity : BaseUiActivity(){


    companion object {
        fun launch(context: Context,servicePackageOrdId : String){
            context.startActivity(Intent(context, ServicePackageDetailActivity::class.java).putExtra("servicePackageOrdId", servicePackageOrdId))
        }
    }


    /**
     * Null when the activity was started without this id extra; the request then sends an empty
     * string as the id.
     */
    private val servicePackageOrdId : String? by lazy {
        intent.getStringExtra("servicePackageOrdId")
    }

    override fun initView() {

    }

    override fun initData() {
        super.initData()
        // Missing fields fall back to empty text or zero. A null payDate or createDate formats as
        // the epoch instant in the device time zone. Any userSex other than 1 is shown as female,
        // including null.
        ApiManager.getApiService().getPackageOrd(servicePackageOrdId ?: "").subscribeOnMain(
            this,
            onSuccess = {
                val data = it.data
                val user = it.user

                tv_service_name.text = "${data?.name ?: ""}(${data?.days ?: "0"})"
                tv_service_effective_time.text = "有效期：${data?.days}天"
                ic_service_package_number.text = data?.batchNo ?: ""

                ic_service_package_other.text = "${user?.userName ?: ""} ${if(user?.userSex == 1) "男" else "女"} ${user?.age ?: ""}"
                ic_service_package_phone.text = user?.billId ?: ""

                ic_service_package_pay_money.text = "${DataUtlis.showPrice(data?.amount ?: "0")}元"
                ic_service_package_pay_time.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                    Date(data?.payDate ?: 0L)
                )

                ic_service_package_return_time.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                    Date(data?.createDate ?: 0L)
                )

                list_service_subject.adapter = ServicePackagePayAdapter(this,data?.items)

            }) { toast ->
                CustomToast(this,toast).show()
            }
    }

    override fun attachChildLayoutRes(): Int = R.layout.activity_service_package_detail

    override fun getToolbarTitle(): String = "服务详情"


    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int = R.color.white

    override fun getToolbarTitleColor(): Int = R.color.color_323232
}
