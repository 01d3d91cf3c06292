/*
 * Lets the user view, submit or remove the bank card bound to their account, and reports a
 * successful binding back to the screen that launched it. initView loads any existing card through
 * selectCard and fills the form. A non-empty doctorBankCardId switches the form to edit mode,
 * shows the unbind action and is sent back on submit. When the card number field loses focus, a
 * checkCarbin lookup fills the bank name and logoCode, while each field watcher calls checkIsClick
 * so the submit button's selected state tracks whether all six fields are filled. Submit validates
 * the fields, builds a parameter map, and asks for confirmation when the account name differs from
 * the stored user name. It then hands the map to bindCard, which returns RESULT_OK and closes on
 * success, or offers a call dialog otherwise.
 */
package com.selnevel.www.ui.mine.user

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.extension.loadImage
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.widget.SoftKeyBoardListener

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import com.selnevel.www.http.rx.subscribeOnMain

class BindCardActivity : BaseUiActivity() {

    /**
     * Taken from the loaded card; while it is non-null it is added to the submit map, so the
     * server sees an edit rather than a new binding. The unbind request also uses it, falling back
     * to an empty string.
     */
    var doctorBankCardId: String? = null
    /**
     * Tracks whether the soft keyboard is currently up, so the delayed check in keyBoardHide can
     * tell if the keyboard came back within the delay.
     */
    var isShow = false
    /**
     * Holds the signed-in user, whose name is compared with the entered account name on submit.
     */
    var userData: LoginBean? = null
    /**
     * Bank logo code sent with the card. The card load or the checkCarbin lookup sets it, and a
     * failed lookup resets it to empty.
     */
    var logoCode = ""

    /**
     * Read from the launching intent on first access. It is null if the activity was started
     * without the extra, which launch always supplies.
     */
    val accessToken by lazy {
        intent.getStringExtra("accessToken")
    }

    companion object {
        var REQUEST_CODE = 1
            private set
        var REQUEST_BANK_LIST_CODE = 2
            private set

        /**
         * Starts the screen for a result with REQUEST_CODE (1). The caller gets RESULT_OK only
         * after bindCard succeeds.
         */
        fun launch(context: Activity,accessToken:String){
          context.startActivityForResult(Intent(context,BindCardActivity::class.java)
                  .putExtra("accessToken",accessToken),REQUEST_CODE)
        }
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarTitle(): String {
        return "绑定银行卡"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarRightBg(): Int {
        return R.color.color_00000000
    }

    override fun getToolbarRightTitle(): String {
        return "解除绑定"
    }

    override fun getToolbarRightTitleColor(): Int {
        return R.color.color_7A8F99
    }

    override fun attachChildLayoutRes(): Int {
        return  R.layout.activity_bind_card
    }

    override fun initView() {
        // Only fetched when not already set. If getUserInfo also yields null, the name comparison
        // on submit always differs and the warning dialog is shown.
        if(userData==null){
            userData = GlobalParam.getUserInfo()
        }

        ApiManager.getApiService().selectCard().subscribeOnMain(this,
                onSuccess = {
                    if(it.data!=null){
                        val data = it.data

                        // An existing card id means the button reads as "modify" instead of
                        // "submit", and the unbind toolbar action becomes visible below.
                        findViewById<TextView>(R.id.btn_submit).text = if(!data?.doctorBankCardId.isNullOrEmpty()){
                            "修改银行卡信息"
                        }else{
                            "提交银行卡信息"
                        }

                        findViewById<TextView>(R.id.btn_toolbar_right).visibility = if(!data?.doctorBankCardId.isNullOrEmpty()){
                            View.VISIBLE
                        }else{
                            View.GONE
                        }

                        // Stored as returned, even when empty or null, replacing any earlier
                        // value.
                        doctorBankCardId = data?.doctorBankCardId
                        logoCode = data?.logoCode?:""

                        val imgBankLogo = findViewById<ImageView>(R.id.img_bank_logo)
                        imgBankLogo.loadImage(data?.logoUrl?: "")

                        findViewById<AppCompatEditText>(R.id.tv_user_id).setText(data?.bankCardAccountId?:"")
                        findViewById<AppCompatEditText>(R.id.tv_username).setText(data?.bankCardAccountName?:"")
                        findViewById<AppCompatEditText>(R.id.tv_card_id).setText(data?.bankCardNo?:"")
                        findViewById<TextView>(R.id.tv_bank_name).text = data?.bankName?:""
                        findViewById<AppCompatEditText>(R.id.tv_address).setText(data?.bankOutlets?:"")
                        findViewById<AppCompatEditText>(R.id.tv_phone).setText(data?.bankCardPhone?:"")
                    }else{
                        // With no card data, the form stays blank and in "submit" mode, and unbind
                        // is hidden.
                        findViewById<TextView>(R.id.btn_toolbar_right).visibility = View.GONE
                        findViewById<TextView>(R.id.btn_submit).text = "提交银行卡信息"
                    }
                },
                onError = {
                    CustomToast(this,it).show()
                }
        )
    }

    override fun initListener() {
        SoftKeyBoardListener.setListener(this,object: SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardShow(height: Int) {
                isShow = true
            }

            override fun keyBoardHide(height: Int) {
                isShow = false
                // The 200 ms delay lets a keyboard that reappears right away set isShow back to
                // true. Focus is cleared only if the keyboard stayed hidden, and clearing it fires
                // the focus listener below, which runs the card number lookup.
                RxTimerUtil.postDelay(200L,{
                    val cardId = findViewById<AppCompatEditText>(R.id.tv_card_id)
                    if(cardId.hasFocus()&&!isShow){
                        cardId.clearFocus()
                    }
                })
            }
        })

        findViewById<AppCompatEditText>(R.id.tv_card_id).setOnFocusChangeListener { v, hasFocus ->
            if(!hasFocus){
                val cardId = findViewById<AppCompatEditText>(R.id.tv_card_id)
                // An empty number skips the lookup, leaving the bank name as the text watcher
                // below cleared it.
                if(cardId.text.toString().isEmpty()){
                    return@setOnFocusChangeListener
                }
                // On success the looked-up bank name and logo code replace the current ones. On
                // error both are cleared and the hint explains that the number is wrong or the
                // bank is unsupported.
                ApiManager.getApiService().checkCarbin(cardId.text.toString()).subscribeOnMain(this, false,
                        onSuccess = {
                            checkIsClick()
                            findViewById<TextView>(R.id.tv_bank_name).text = it.data?.bankName?:""
                            logoCode = it.data?.logoCode?:""
                        },
                        onError = {
                            CustomToast(this,it).show()
                            findViewById<TextView>(R.id.tv_bank_name).text = ""
                            logoCode = ""
                            checkIsClick()
                            findViewById<TextView>(R.id.tv_bank_name).hint ="卡号错误或暂不支持该银行"
                        })
            }else{
                // Regaining focus removes any error hint left by a failed lookup.
                findViewById<TextView>(R.id.tv_bank_name).hint =""
            }
        }

        // Registered before the watcher that calls checkIsClick on this field, so emptying the
        // card number clears the bank name first. The button then deselects because the bank name
        // is empty.
        findViewById<AppCompatEditText>(R.id.tv_card_id).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val cardId = findViewById<AppCompatEditText>(R.id.tv_card_id)
                if(cardId.text.toString().isEmpty()){
                    findViewById<TextView>(R.id.tv_bank_name).text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //提交银行卡信息
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // Refreshes the button's look; an empty field is named by the checks below.
            checkIsClick()
            val paramsMap = HashMap<String, Any?>()

            // The key is included for any non-null id, so a card loaded in initView is submitted
            // as an update.
            if(doctorBankCardId!=null){
                paramsMap.put("doctorBankCardId",doctorBankCardId?:"")
            }

            // Fields are checked in on-screen order, and only the first empty one is reported. The
            // bank name counts as a field even though only the lookup or the bank list fills it.
            if(findViewById<AppCompatEditText>(R.id.tv_username).text.toString().isEmpty()){
                CustomToast(this,"开户姓名不能为空").show()
                return@setOnClickListener
            }

            if(findViewById<AppCompatEditText>(R.id.tv_user_id).text.toString().isEmpty()){
                CustomToast(this,"身份证号不能为空").show()
                return@setOnClickListener
            }

            if(findViewById<AppCompatEditText>(R.id.tv_card_id).text.toString().isEmpty()){
                CustomToast(this,"银行卡号不能为空").show()
                return@setOnClickListener
            }

            if(findViewById<TextView>(R.id.tv_bank_name).text.toString().isEmpty()){
                CustomToast(this,"开户银行不能为空").show()
                return@setOnClickListener
            }

            if(findViewById<AppCompatEditText>(R.id.tv_address).text.toString().isEmpty()){
                CustomToast(this,"银行网点不能为空").show()
                return@setOnClickListener
            }

            if(findViewById<AppCompatEditText>(R.id.tv_phone).text.toString().isEmpty()){
                CustomToast(this,"手机号不能为空").show()
                return@setOnClickListener
            }

            paramsMap.put("bankCardAccountName",findViewById<AppCompatEditText>(R.id.tv_username).text.toString())
            paramsMap.put("bankCardAccountId",findViewById<AppCompatEditText>(R.id.tv_user_id).text.toString())
            paramsMap.put("bankCardNo",findViewById<AppCompatEditText>(R.id.tv_card_id).text.toString())
            paramsMap.put("bankName",findViewById<TextView>(R.id.tv_bank_name).text.toString())
            paramsMap.put("bankOutlets",findViewById<AppCompatEditText>(R.id.tv_address).text.toString())
            paramsMap.put("bankCardPhone",findViewById<AppCompatEditText>(R.id.tv_phone).text.toString())
            paramsMap.put("logoCode",logoCode)
            // May be null if the intent lacked the extra, since the map allows nullable values.
            paramsMap.put("accessToken",this.accessToken)

            // A null userData or name never equals the entered text, so in that case the dialog
            // also appears.
            if(userData?.name!=findViewById<AppCompatEditText>(R.id.tv_username).text.toString()){
                MessageDialog.Builder(this@BindCardActivity).run {
                    // A red-prefixed warning that the cardholder is not the user and that they
                    // bear the consequences. Only the confirm button goes on to bindCard, and
                    // cancel leaves the form as it is.
                    setMessage(Html.fromHtml("<font color=\"#ff0000\">温暖提示：</font>银行卡持卡人非您本人，如若继续使用该银行卡，由此产生的一切后果由您本人承担。"))
                    setCommit("确认", object : MessageDialog.OnClickListener {
                        override fun onClick(progressDialog: MessageDialog.Builder?) {
                            bindCard(paramsMap)
                            progressDialog!!.dismiss()
                        }
                    })
                    setCancel("取消", object : MessageDialog.OnClickListener {
                        override fun onClick(progressDialog: MessageDialog.Builder?) {
                            progressDialog!!.dismiss()
                        }
                    })
                    show()
                }
            }else{
                bindCard(paramsMap)
            }
        }

        // Opens the bank list screen. The chosen bank comes back through onActivityResult when the
        // result uses REQUEST_BANK_LIST_CODE.
        findViewById<TextView>(R.id.btn_show_bank_list).setOnClickListener {
            ReportWithdrawalActivity.launch(this)
        }

        //解除绑定
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener {
            MessageDialog.Builder(this).run {
                setMessage("解除绑定后该银行卡不可提现，是否确认？")
                setCommit("确认", object : MessageDialog.OnClickListener {
                    override fun onClick(progressDialog: MessageDialog.Builder?) {
                        // Sends the unbind request for the loaded card id, using an empty string
                        // when none was loaded.
                        ApiManager.getApiService().unBindCard(doctorBankCardId?:"").subscribeOnMain(this@BindCardActivity,
                                onSuccess = {
                                    CustomToast(MyApplication.getApplication(),"解绑成功").show()
                                    finish()
                                },
                                onError = {
                                    CustomToast(this@BindCardActivity,it).show()
                                })
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the response.
                        progressDialog!!.dismiss()
                    }
                })
                setCancel("取消", object : MessageDialog.OnClickListener {
                    override fun onClick(progressDialog: MessageDialog.Builder?) {
                        progressDialog!!.dismiss()
                    }
                })
                show()
            }
        }

        // This watcher and the ones below recompute the submit button's state after every edit of
        // a required field.
        findViewById<AppCompatEditText>(R.id.tv_user_id).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkIsClick()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<AppCompatEditText>(R.id.tv_card_id).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkIsClick()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<AppCompatEditText>(R.id.tv_username).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkIsClick()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<AppCompatEditText>(R.id.tv_address).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkIsClick()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<AppCompatEditText>(R.id.tv_phone).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkIsClick()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Computes whether all six fields are non-empty and mirrors the result in the button's
     * selected state. For example, with every field filled but the phone empty, it returns false
     * and deselects the button. Callers here ignore the returned value and only rely on the state
     * change.
     */
    fun checkIsClick():Boolean {
        val userName = findViewById<AppCompatEditText>(R.id.tv_username).text.toString()
        val userId = findViewById<AppCompatEditText>(R.id.tv_user_id).text.toString()
        val cardId = findViewById<AppCompatEditText>(R.id.tv_card_id).text.toString()
        val bankName = findViewById<TextView>(R.id.tv_bank_name).text.toString()
        val address = findViewById<AppCompatEditText>(R.id.tv_address).text.toString()
        val phone = findViewById<AppCompatEditText>(R.id.tv_phone).text.toString()

        // The bank name comes from a TextView that the lookup or the bank list fills, so a failed
        // lookup alone keeps the button deselected.
        if(userName.isNotEmpty()&&userId.isNotEmpty()&&cardId.isNotEmpty()&&bankName.isNotEmpty()&&address.isNotEmpty()&&phone.isNotEmpty()){
            findViewById<TextView>(R.id.btn_submit).isSelected = true
            return true
        }else{
            findViewById<TextView>(R.id.btn_submit).isSelected = false
            return false
        }
    }

    /**
     * Posts the map as a JSON body to bindBankCard. A response with null data does nothing at all.
     */
    fun bindCard(paramsMap: HashMap<String, Any?>) {
        ApiManager.getApiService().bindBankCard(Gson().toJson(paramsMap).toRequestBody("application/json;charset=utf-8".toMediaType())).subscribeOnMain(this,
                onSuccess = {
                    if(it.data!=null){
                        val data = it.data
                        // A result of "1" means the card was bound, so the caller receives
                        // RESULT_OK before this screen closes. Any other result shows the server's
                        // message with a phone number to call.
                        if(data?.result=="1"){
                            //绑定成功
                            CustomToast(MyApplication.getApplication(),"绑定成功").show()
                            setResult(Activity.RESULT_OK)
                            finish()
                        }else{
                            //绑定失败,提示电话
                            val message = data?.message?:""
                            val phone = data?.phone?:""
                            initCallDialog(message,phone)
                        }
                    }
                },
                onError = {
                    CustomToast(MyApplication.getApplication(),it).show()
                })
    }

    /**
     * Shows message and phone joined directly, so message "X" and phone "123" display as "X123".
     * The dial button passes the same phone, even if it is empty.
     */
    private fun initCallDialog(message:String,phone:String){
        MessageDialog.Builder(this@BindCardActivity).run {
            setMessage(message + phone)
            setCommit("立即拨打",object : MessageDialog.OnClickListener {
                override fun onClick(progressDialog: MessageDialog.Builder?) {
                    CommonUtil.callPhone(this@BindCardActivity,phone)
                    progressDialog!!.dismiss()
                }
            })
            setCancel("取消", object: MessageDialog.OnClickListener{
                override fun onClick(progressDialog: MessageDialog.Builder?) {
                    progressDialog!!.dismiss()
                }
            })

            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent is ignored, whatever the request code.
        if(data==null){
            return
        }
        //开户银行选择回调
        if(requestCode==REQUEST_BANK_LIST_CODE){
            val info = data.getStringExtra("data")
            // Only the bank name is replaced. logoCode keeps its value from the last load or
            // lookup, and checkIsClick is not rerun here.
            findViewById<TextView>(R.id.tv_bank_name).text = info?:""
        }
    }
}
