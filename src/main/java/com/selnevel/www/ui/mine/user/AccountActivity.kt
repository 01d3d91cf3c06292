/*
 * Shows a doctor's wallet for one brand at a time: the total balance, the withdrawable amount, the
 * bound bank card and a list of income entries. On start it loads the brands for the sBrandIds
 * extra and selects the first one. For that brand it fires two independent requests, wallet detail
 * and income list. Wallet detail is cached in mAccountData and hasBankCard and rendered by
 * setAccountDetail, and the income list goes to the adapter. Choosing another brand in the picker
 * repeats both requests, and the eye toggle masks amounts in the header and the list alike.
 */
package com.selnevel.www.ui.mine.user

import android.content.Context
import android.content.Intent
import android.view.View.GONE
import android.view.View.VISIBLE

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.extension.loadImage
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.IncomeDetailActivity
import com.selnevel.www.ui.mine.adapter.AccountAdapter
import com.selnevel.www.ui.mine.bean.AccountBean
import com.selnevel.www.ui.mine.bean.AccountList
import com.selnevel.www.ui.mine.bean.BrandBean
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.AccountCodeDialog
import com.selnevel.www.widget.BrandsDialog
import com.selnevel.www.widget.CustomToast

import kotlinx.android.synthetic.main.activity_account.*
import kotlinx.android.synthetic.main.base_toolbar_account.*

import com.selnevel.www.http.rx.subscribeOnMain

class AccountActivity : BaseUiActivity() {


    var userData: LoginBean? = null
    /**
     * Read lazily from the launch intent; a missing extra is sent as an empty string to
     * selectByBrandIds.
     */
    private val sBrandIds: String? by lazy { intent.getStringExtra("sBrandIds") }
    private var brandList: List<BrandBean>? = null
    private var brandId: String? = null
    //是否有银行卡 0 没有
    private var hasBankCard: Int = 0
    /**
     * Last wallet response. It feeds the header and is passed whole to WithdrawalActivity.
     */
    private var mAccountData: AccountBean? = null
    /**
     * Created on the first income response and reused afterwards so the eye state set on it
     * survives brand switches.
     */
    private var mAdapter: AccountAdapter? = null

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarBgColor(): Int {//背景颜色
        return R.color.white
    }

    override fun getToolbarTitleColor(): Int {//字体颜色
        return R.color.color_323232
    }

    override fun getToolbarLayout(): Int {
        return R.layout.base_toolbar_account
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_account
    }


    override fun initView() {
        // Keeps a value assigned before initView and falls back to the stored login info.
        if (userData == null) {
            userData = GlobalParam.getUserInfo()
        }
        // Selected means amounts are visible, so the screen opens unmasked.
        btn_close_eye.setSelected(true)
    }


    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from withdrawal or card binding. It refreshes the
        // data and resets the selection to the first brand.
        ApiManager.getApiService().selectByBrandIds(sBrandIds ?: "").subscribeOnMain(this, onSuccess = {
            val data = it.data
            brandList = data
            if (!data.isNullOrEmpty()) {
                brandId = data[0].brandId.toString()
                tv_hospital_name.text = data[0].brandName
                // Wallet detail and income list are requested separately, so either may arrive
                // first.
                getAccountDetail(data[0].brandId.toString())
                listDoctorIncome(data[0].brandId.toString())
            }
        })
    }

    private fun getAccountDetail(brandId: String) {
        ApiManager.getApiService().walletDetail(brandId).subscribeOnMain(this, onSuccess = {
            mAccountData = it.data
            hasBankCard = it.data?.hasBankCard ?: 0
            setAccountDetail()
        }, onError = {
            CustomToast(this, it).show()
        })
    }


    /**
     * isHint true replaces both amounts with "****". Callers that omit it, such as
     * getAccountDetail, show the real amounts.
     */
    private fun setAccountDetail(isHint: Boolean = false) {
        // With no card (0) only the withdraw entry shows, and that entry leads into card binding.
        // Any other value shows the card row instead.
        btn_withdraw.visibility = if (hasBankCard == 0) VISIBLE else GONE
        btn_bank_card.visibility = if (hasBankCard != 0) VISIBLE else GONE
        mAccountData?.secAppDoctorBankCard?.let {
            img_bank_logo.loadImage(it.logoUrl)
            // A card number such as 6222001234567890 becomes "**** **** **** 7890". A null number
            // leaves only the bank name and the mask.
            tv_bank_info.text = it.bankName + " **** **** **** " + (it.bankCardNo
                    ?: "").takeLast(4)
        }
        tv_total_price.text = if (!isHint) "¥${DataUtlis.showPrice(mAccountData?.accountBalance.toString())}" else "****"
        tv_use_price.text = if (!isHint) "可提现(税前）¥${DataUtlis.showPrice(mAccountData?.withdrawalAmount.toString())}" else "可提现(税前）****"

    }

    /**
     * On failure an empty list is shown, so the previous brand's entries are cleared.
     */
    private fun listDoctorIncome(brandId: String) {
        ApiManager.getApiService().listDoctorIncome(brandId).subscribeOnMain(this, onSuccess = {
            initAccountAdapter(it.data)
        }, onError = {
            initAccountAdapter(mutableListOf())
        })
    }

    /**
     * Only reached when more than one brand exists; see the tv_hospital_name listener.
     */
    private fun showPop() {
        (brandList ?: mutableListOf()).let {
            BrandsDialog(this, it).builder().setOnClick(object : BrandsDialog.ClickListener {
                override fun onclick(bean: BrandBean) {
                    tv_hospital_name.text = bean?.brandName
                    brandId = bean?.brandId.toString()
                    // Reuses the stored brandId so the income-row callback also sees the new
                    // brand.
                    getAccountDetail(brandId ?: "0")
                    listDoctorIncome(brandId ?: "0")
                }
            }).show()
        }
    }


    override fun initListener() {
        super.initListener()
        btn_close_eye.setOnClickListener {//是否显示金额
            btn_close_eye.setSelected(!btn_close_eye.isSelected)
            // The state is read after toggling, so going from shown to hidden passes isHint =
            // true.
            setAccountDetail(!btn_close_eye.isSelected)
            mAdapter?.setIsHint(!btn_close_eye.isSelected)
        }
        tv_hospital_name.setOnClickListener {
            if ((brandList?.size ?: 0) > 1)
                showPop()
        }

        btn_explain.setOnClickListener {//收益说明
            startActivity(Intent(this, AccountExplainActivity::class.java))
        }
        btn_get_money.setOnClickListener {//提现

            // Withdrawal needs a bound card. Withdrawal also waits for mAccountData, so a tap
            // before the wallet response arrives does nothing.
            if (hasBankCard == 0) {
                CustomToast(this, "您还没有绑定银行卡").show()
            } else {
                if (mAccountData != null)
                    mAccountData?.let {
                        WithdrawalActivity.launch(this, it)
                    }
            }
        }

        btn_bank_card.setOnClickListener {//绑定银行卡
            // The entered code is checked against the user's phone. On success the returned data
            // string is handed to BindCardActivity.
            AccountCodeDialog.Builder(this).setPhone(userData?.phone ?: "")
                    .setCommit { str, dialog ->
                        ApiManager.getApiService().checkVerification(str
                                ?: "", "app_doctor_bank_card").subscribeOnMain(this, onSuccess = {
                            BindCardActivity.launch(this, it.data ?: "")
                        }, onError = {
                            CustomToast(this, it).show()
                        })
                        // The dialog closes as soon as the request is sent, so a wrong code shows
                        // only a toast and the dialog must be reopened.
                        dialog!!.dismiss()
                    }.setCancel {
                        it!!.dismiss()
                    }.show()
        }

        // Same flow as btn_bank_card; this is the entry visible while no card is bound.
        btn_withdraw.setOnClickListener {//绑定银行卡

            AccountCodeDialog.Builder(this).setPhone(userData?.phone ?: "")
                    .setCommit { str, dialog ->
                        ApiManager.getApiService().checkVerification(str
                                ?: "", "app_doctor_bank_card").subscribeOnMain(this, onSuccess = {
                            BindCardActivity.launch(this, it.data ?: "")
                        }, onError = {
                            CustomToast(this, it).show()
                        })
                        dialog!!.dismiss()
                    }.setCancel {
                        it!!.dismiss()
                    }.show()
        }

    }


    /**
     * A null or empty list is passed through to the adapter as given.
     */
    private fun initAccountAdapter(list: List<AccountList>?) {
        if (mAdapter == null) {
            mAdapter = AccountAdapter(this, list, {
                IncomeDetailActivity.launch(this, brandId ?: "0", it)
            })
            recycler_account.adapter = mAdapter
        } else {
            mAdapter?.list = list
            mAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Only sBrandIds is read by this screen; brandIds is put into the intent without being
         * read here.
         */
        fun launch(context: Context, brandIds: java.util.ArrayList<String>, sBrandIds: String) {
            context.startActivity(Intent(context, AccountActivity::class.java)
                    .putStringArrayListExtra("brandIds", brandIds)
                    .putExtra("sBrandIds", sBrandIds))
        }
    }

}
