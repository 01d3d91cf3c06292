/*
 * Runs the withdrawal screen. The account passed in the intent fills the balance, the
 * minimum-amount notice and a first bank-card display. Each onStart then fetches the current card
 * with selectCard and stores it in mBankCardInfo, which the withdraw button needs before it posts
 * a JSON record and closes. A second button checks an SMS code in a dialog and then opens
 * BindCardActivity, and the toolbar's right title opens the withdrawal records for the account's
 * brandId.
 */
package com.selnevel.www.ui.mine.user

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.AccountBean
import com.selnevel.www.ui.mine.bean.BankCardInfo
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.AccountCodeDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MoneyTextWatcher
import kotlinx.android.synthetic.main.activity_withdrawal.*
import kotlinx.android.synthetic.main.base_toolbar.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 提现界面
 */
class WithdrawalActivity : BaseUiActivity() {

    /**
     * Read from the "accountData" extra that launch writes. It supplies the balance, the minimum
     * amount, brandId, the first card shown and the phone used for SMS verification.
     */
    private var mAccountData: AccountBean? = null
    /**
     * Set only by a successful selectCard response, so it stays null until one arrives, and the
     * withdraw click refuses to submit while it is null.
     */
    private var mBankCardInfo: BankCardInfo? = null

    override fun initView() {
        btn_withdrawal.isSelected = true
        edt_money.addTextChangedListener(MoneyTextWatcher(edt_money))
        mAccountData = intent.getSerializableExtra("accountData") as AccountBean
        tv_withdrawal_money.text = "可提现金额：￥${DataUtlis.showPrice(mAccountData?.withdrawalAmount.toString())}"
        tv_explain.text = "单笔提现金额不得低于${DataUtlis.showPrice(mAccountData?.minAmount.toString())}元。\n" +
                "提现金额3个工作日到账，节假日顺延。\n" +
                "当前仅支持提现上个自然月及以前的收入。\n" +
                "可提现金额为税前金额，根据国家规定劳务费需缴纳个人所得税，实际到账金额以银行卡到账金额为准。"
        tv_bank_name.text = mAccountData?.secAppDoctorBankCard?.bankName ?: ""
        Glide.with(this).load(mAccountData?.secAppDoctorBankCard?.logoUrl)
            .into(img_bank_log)
        // Shows the last four digits, e.g. "6222020200112233" has length 16, so substring(12, 16)
        // gives "2233". A card number shorter than four characters, including an empty one, gives
        // a negative start index that throws, and the catch clears the label.
        try {
            tv_bank_id.text =
                (mAccountData?.secAppDoctorBankCard?.bankCardNo
                    ?: "").substring((mAccountData?.secAppDoctorBankCard?.bankCardNo
                    ?: "").length - 4, (mAccountData?.secAppDoctorBankCard?.bankCardNo
                    ?: "").length
                )
        } catch (e: Exception) {
            e.printStackTrace()
            tv_bank_id.text = ""
        }
    }

    /**
     * This runs every time the screen becomes visible, so returning from BindCardActivity fetches
     * the card again and overwrites the display that initView built from the intent.
     */
    override fun onStart() {
        super.onStart()
        ApiManager.apiService.selectCard().subscribeOnMain(this, false,
            onSuccess = {
                mBankCardInfo = it.data
                card_1.background = ContextCompat.getDrawable(this, when (mBankCardInfo?.colorState) {
                    // Only colorState values 1, 2, 4 and 5 get their own background. Any other
                    // value, including 3 and a null card, uses bg_withdrawal_1.
                    1 -> R.drawable.bg_withdrawal_2
                    2 -> R.drawable.bg_withdrawal_3
                    4 -> R.drawable.bg_withdrawal_4
                    5 -> R.drawable.bg_withdrawal_5
                    else -> R.drawable.bg_withdrawal_1
                }
                )
                tv_bank_name.text = mBankCardInfo?.bankName ?: ""
                Glide.with(this).load(mBankCardInfo?.logoUrl)
                    .into(img_bank_log)
                try {
                    // Same last-four extraction and empty-label fallback as in initView, applied
                    // to the fetched card.
                    tv_bank_id.text =
                        (mBankCardInfo?.bankCardNo
                            ?: "").substring((mBankCardInfo?.bankCardNo
                            ?: "").length - 4, (mBankCardInfo?.bankCardNo
                            ?: "").length
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                    tv_bank_id.text = ""
                }
            },
            onError = { msg ->
                CustomToast(this@WithdrawalActivity, msg).show()
            }
        )
    }

    override fun initListener() {
        btn_toolbar_right.setOnClickListener {
            // Falls back to "0" when the account has no brandId.
            WithdrawalRecordActivity.launch(this, mAccountData?.brandId ?: "0")
        }
        btn_withdrawal_all_money.setOnClickListener {
            // Fills the input with the whole withdrawable balance, formatted the same way as the
            // balance label.
            edt_money.setText(
                DataUtlis.showPrice(mAccountData?.withdrawalAmount.toString())
            )
        }
        btn_edt_bank_info.setOnClickListener {
            // The dialog collects an SMS code for the account's phone. checkVerification validates
            // it against the "app_doctor_bank_card" scope, and its returned data string is handed
            // to BindCardActivity.
            AccountCodeDialog.Builder(this)
                .setPhone(mAccountData?.secAppDoctorBankCard?.doctorPhone ?: "")
                .setCommit { smsCode, dialog ->
                    ApiManager.apiService.checkVerification(smsCode ?: "", "app_doctor_bank_card").subscribeOnMain(this,
                        onSuccess = {
                            BindCardActivity.launch(this, it.data ?: "")
                        }, onError = { msg ->
                            CustomToast(this, msg).show()
                        }
                    )
                    // Dismissal happens as soon as the request is subscribed, not when it returns,
                    // so the dialog closes before success or error is known.
                    dialog!!.dismiss()
                }
                .setCancel {
                    it!!.dismiss()
                }
                .show()
        }
        btn_withdrawal.setOnClickListener {
            // Checks run in order: bound card, non-blank input, then amount above zero. The first
            // failure shows a toast and stops the submit.
            if (mBankCardInfo == null) {
                CustomToast(this, "您还未绑定银行卡").show()
                return@setOnClickListener
            }
            if (edt_money.text.toString().trim().isEmpty()) {
                CustomToast(this, "请输入提现金额").show()
                return@setOnClickListener
            }
            if (edt_money.text.toString().toFloat() <= 0) {
                CustomToast(this, "提现金额必须大于0").show()
                return@setOnClickListener
            }
            val map = HashMap<String, Any>()
            map["brandId"] = mAccountData?.brandId ?: ""
            map["bankCardAccountName"] = mBankCardInfo?.bankCardAccountName ?: ""
            map["bankCardAccountId"] = mBankCardInfo?.bankCardAccountId ?: ""
            map["bankCardNo"] = mBankCardInfo?.bankCardNo ?: ""
            map["bankName"] = mBankCardInfo?.bankName ?: ""
            map["bankOutlets"] = mBankCardInfo?.bankOutlets ?: ""
            // The entered amount is multiplied by 10000 before sending, e.g. "12.5" becomes
            // 125000.0.
            map["amount"] = edt_money.text.toString().toBigDecimal() * 10000.toBigDecimal()
            ApiManager.apiService.commitRecord(
                Gson().toJson(map).toRequestBody("application/json;charset=utf-8".toMediaType())
            ).subscribeOnMain(this, onSuccess = {
                CustomToast(MyApplication.application, "提现成功").show()
                finish()
            }, onError = {
                CustomToast(this, it).show()
            })
        }
    }

    companion object {
        /**
         * Every caller must supply the AccountBean, because initView casts this extra to a
         * non-null type.
         */
        fun launch(context: Context, mAccountData: AccountBean) {
            context.startActivity(
                Intent(context, WithdrawalActivity::class.java)
                    .putExtra("accountData", mAccountData)
            )
        }
    }

    override fun getToolbarRightTitle(): String {
        return "提现记录"
    }

    override fun hintToolbarRight(): Boolean {
        return false
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.color_7A8F99
    }

    override fun getToolbarRightBg(): Int {
        return R.color.color_00000000
    }

    override fun getToolbarTitle(): String {
        return "提现"
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBgColor(): Int {
        return R.color.bg_color
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_withdrawal
    }
}
