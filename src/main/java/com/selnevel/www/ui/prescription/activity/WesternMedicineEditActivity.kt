/*
 * Edits one western-medicine prescription line that arrives as a serialized
 * OrdMobileWmFeeDetailDto and hands the edited bean back to the caller. initView must run first,
 * because initData and initListener both read the shared mutable info. Each input field or picker
 * writes its value into info. Dose, days, frequency and unit changes then call editTotal, which
 * recomputes the amount field. That field's watcher in turn recomputes totalPrice. The toolbar
 * button runs checkNullBean, and only when nothing is missing does it return info and pos with
 * RESULT_OK.
 */
package com.selnevel.www.ui.prescription.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.chat.bean.UnitBean
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldEditTextView
import com.selnevel.www.widget.BottomGridDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_western_medicine_edit.*
import kotlin.math.ceil

class WesternMedicineEditActivity : BaseUiActivity(){

    companion object {
        /**
         * Default position passed by launch for a new line; it is the same -1 that pos falls back
         * to when the extra is absent.
         */
        const val ADD = -1
        /**
         * Starts the editor with request code 10000, so the caller's onActivityResult receives the
         * edited bean under "info" and the unchanged position under "pos".
         */
        fun launch(context: Activity, info: OrdMobileWmFeeDetailDto?, pos: Int = ADD) {
            context.startActivityForResult(Intent(context, WesternMedicineEditActivity::class.java)
                    .putExtra("info", info).putExtra("pos", pos), 10000)
        }
    }
    /**
     * Single shared state: every listener mutates this object in place, and the submit button
     * returns this same instance.
     */
    var info: OrdMobileWmFeeDetailDto? = null
    private val pos by lazy { intent.getIntExtra("pos", -1) }

    override fun initView() {
        // The extra must be present, since casting a null extra to this non-null type throws.
        info = intent.getSerializableExtra("info") as OrdMobileWmFeeDetailDto
    }

    override fun initData() {
        // Builds the title as the generic name plus the product name in parentheses when that is
        // non-empty, e.g. genericName "X" and prodName "Y" show "X (Y)".
        tv_medicine_name.text = "${info?.genericName}${if (!info?.prodName.isNullOrEmpty()) " (${info?.prodName})" else ""}"
        tv_specifications.text = "规格： ${info?.prodSpec?:""}"
        tv_usage.text = ProdUnitDataUtil.getWestUseType(info?.usageType)
        tv_frequency.text = ProdUnitDataUtil.getFrequency(info?.frequency)
        edt_dose.setText(info?.singleDose?:"")
        // The stored unit replaces the hint only when the lookup gives non-empty text; the !!
        // requires the lookup to return non-null for any stored code.
        if (ProdUnitDataUtil.getWestProdUnit(info?.doseUnit)!!.isNotEmpty()) {
            tv_dose_unit.hint = ""
            tv_dose_unit.text = ProdUnitDataUtil.getWestProdUnit(info?.doseUnit)
        }
        edt_days.setText(info?.dayNum?:"")
        edt_amount.setText(info?.amount?:"")
        if (ProdUnitDataUtil.getWestProdUnit(info?.unit)!!.isNotEmpty()) {
            tv_unit.hint = ""
            tv_unit.text = ProdUnitDataUtil.getWestProdUnit(info?.unit)
        }
        edt_remark.setText(info?.remark?:"")
        // Hides the arrow when unitData offers a single unit, matching the early return in the
        // tv_unit click handler.
        ic_unit.visibility = if (unitData(info).size <= 1) View.INVISIBLE else View.VISIBLE
        try {
            // Initial price: retailPrice when the total unit is the product unit, otherwise
            // splitPrice, times the integer amount, truncated. For example "12.5" times "3" gives
            // 37.5, which becomes 37. A null or non-numeric value throws and resets the price to
            // 0.
            info?.totalPrice =  ((if (info?.unit == info?.prodUnit) info?.retailPrice!! else info?.splitPrice!!).toDouble() * info?.amount!!.toInt()).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            info?.totalPrice = 0
        }
    }

    override fun initListener() {
        edt_dose.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Calling setText inside this callback re-enters the watcher, but each rewrite
                // below yields text that none of the rules changes again, so the recursion stops
                // after one nested call.
                var str = s!!
                try {
                    // keep at most two decimals, prefix a lone "." with "0" and drop extra leading zeros
                    if (str.toString().contains(".")) {
                        // Example: "1.234" has length 5 and the dot at index 1, so 5-1-1=3 exceeds
                        // 2 and the text is cut to subSequence(0,4), which is "1.23".
                        if (str.length - 1 - str.toString().indexOf(".") > 2) {
                            str = str.toString().subSequence(0, str.toString().indexOf(".") + 3)
                            edt_dose.setText(str)
                            edt_dose.setSelection(str.length)
                        }
                    }
                    // A lone "." becomes "0.", and the cursor is placed after the dot at index 2.
                    if (str.toString().trim() == ".") {
                        str = "0$str"
                        edt_dose.setText(str)
                        edt_dose.setSelection(2)
                    }
                    // Any text of two or more characters that starts with "0" must have "."
                    // second; otherwise only the first character is kept, so "07" becomes "0"
                    // while "0.5" stays.
                    if (str.toString().startsWith("0")&& str.toString().trim().length>1) {
                        if (str.toString().substring(1,2) != ".") {
                            str = str.subSequence(0,1)
                            edt_dose.setText(str)
                            edt_dose.setSelection(1)
                        }
                    }
                    // Stores the filtered text rather than the raw input, then recomputes the
                    // amount from the new dose.
                    info?.singleDose = str.toString()
                    editTotal()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        edt_days.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Days are stored as raw text; editTotal parses them with toInt, so a non-integer
                // value clears the amount.
                info?.dayNum = s.toString()
                editTotal()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        edt_amount.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // This also fires when editTotal writes the computed amount, so totalPrice follows
                // every automatic recalculation as well as manual typing.
                info?.amount = s.toString()
                // The price is retail when the total is in product units, otherwise split. It is
                // multiplied by the whole-number amount and the product is cut to Int; an empty
                // field counts as 0, and a missing price gives 0.
                try {
                    info?.totalPrice =  ((if (info?.unit == info?.prodUnit) info?.retailPrice!! else info?.splitPrice!!).toDouble() * if (s.toString().isNotEmpty()) s.toString().toInt() else 0).toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    info?.totalPrice = 0
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        edt_remark.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The remark is trimmed and passed through CommonUtil.replaceSpace before it is
                // stored.
                info?.remark = CommonUtil.replaceSpace(s.toString().trim())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
        edt_dose.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Focusing the field restores the normal underline, replacing the error background
                // that checkNullBean sets.
                edt_dose.background = ContextCompat.getDrawable(this, R.drawable.bg_edit_line)
            }
        }
        edt_days.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                edt_days.background = ContextCompat.getDrawable(this, R.drawable.bg_edit_line)
            }
        }
        edt_amount.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                edt_amount.background = ContextCompat.getDrawable(this, R.drawable.bg_edit_line)
            }
        }
        tv_usage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Resets the hint from the red error color that checkNullBean may have applied.
                tv_usage.setHintTextColor(ContextCompat.getColor(this@WesternMedicineEditActivity,R.color.color_B3C0C7))
                // getSelectData pre-marks the current usage code. A pick stores codeKey in info
                // and shows codeValue. Usage does not call editTotal because it plays no part in
                // the amount.
                BottomGridDialog(this@WesternMedicineEditActivity, getSelectData(info?.usageType?:"",GlobalParam.getProd("USAGE_TYPE")),"选择用法").builder().setOnClick(object : BottomGridDialog.ClickListener{
                    override fun onclick(any: Any?, dialog: Dialog) {
                        dialog.dismiss()
                        if (any is ProdUnitBean){
                            info?.usageType = any.codeKey
                            tv_usage.text = any.codeValue
                        }
                    }
                }).show()
            }
        })
        tv_frequency.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                tv_frequency.setHintTextColor(ContextCompat.getColor(this@WesternMedicineEditActivity,R.color.color_B3C0C7))
                BottomGridDialog(this@WesternMedicineEditActivity, getSelectData(info?.frequency?:"",GlobalParam.getProd("PROD_FREQUENCY")),"选择频次").builder().setOnClick(object : BottomGridDialog.ClickListener{
                    override fun onclick(any: Any?, dialog: Dialog) {
                        dialog.dismiss()
                        if (any is ProdUnitBean){
                            info?.frequency = any.codeKey
                            tv_frequency.text = any.codeValue
                            // Frequency is the key into the daily factor used by editTotal, so a
                            // new choice recomputes the amount.
                            editTotal()
                        }
                    }
                }).show()
            }
        })
        // The icon and the text view open the same dose-unit picker with identical handling.
        ic_dose_unit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                tv_dose_unit.setHintTextColor(ContextCompat.getColor(this@WesternMedicineEditActivity,R.color.color_B3C0C7))
                BottomGridDialog(this@WesternMedicineEditActivity, getSelectData(info?.doseUnit?:"",GlobalParam.getProd("PROD_UNIT"))).builder().setOnClick(object : BottomGridDialog.ClickListener{
                    override fun onclick(any: Any?, dialog: Dialog) {
                        dialog.dismiss()
                        if (any is ProdUnitBean){
                            info?.doseUnit = any.codeKey
                            tv_dose_unit.hint = ""
                            tv_dose_unit.text = any.codeValue
                            editTotal()
                        }
                    }
                }).show()
            }
        })
        tv_dose_unit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                tv_dose_unit.setHintTextColor(ContextCompat.getColor(this@WesternMedicineEditActivity,R.color.color_B3C0C7))
                BottomGridDialog(this@WesternMedicineEditActivity, getSelectData(info?.doseUnit?:"",GlobalParam.getProd("PROD_UNIT"))).builder().setOnClick(object : BottomGridDialog.ClickListener{
                    override fun onclick(any: Any?, dialog: Dialog) {
                        dialog.dismiss()
                        if (any is ProdUnitBean){
                            info?.doseUnit = any.codeKey
                            tv_dose_unit.hint = ""
                            tv_dose_unit.text = any.codeValue
                            editTotal()
                        }
                    }
                }).show()
            }
        })
        tv_unit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Nothing to choose when the bean is not split, because unitData then returns only
                // the product unit.
                if (unitData(info).size <= 1) {return}
                tv_unit.setHintTextColor(ContextCompat.getColor(this@WesternMedicineEditActivity,R.color.color_999999))
                BottomGridDialog(this@WesternMedicineEditActivity, unitData(info)).builder().setOnClick(object : BottomGridDialog.ClickListener{
                    override fun onclick(any: Any?, dialog: Dialog) {
                        dialog.dismiss()
                        if (any is UnitBean){
                            info?.unit = any.codeKey
                            tv_unit.text = any.codeValue
                            // editTotal may rewrite the amount, which triggers the amount
                            // watcher's price computation before the line below runs.
                            editTotal()
                            if (info != null) {
                               // Recomputes the price from the picked key: splitPrice when it
                               // equals splitUnit, otherwise retailPrice. For example amount "4"
                               // at splitPrice "2.5" gives 10.
                               info?.totalPrice = ((if (any.codeKey == info?.splitUnit) info?.splitPrice!! else info?.retailPrice!!).toDouble() * if (edt_amount.text.toString().isNotEmpty()) edt_amount.text.toString().toInt() else 0).toInt()
                            }
                        }
                    }
                }).show()
            }
        })

        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Validation stops the submission at the first missing field.
                if (checkNullBean()) return
                // Returns the same pos it received, so the caller can tell an added line (ADD)
                // from an edit at an index.
                setResult(Activity.RESULT_OK, Intent()
                        .putExtra("info", info).putExtra("pos", pos))
                finish()
            }
        })
    }

    /**
     * Layout and toolbar settings are supplied to BaseUiActivity through these overrides.
     */
    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_western_medicine_edit
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarTitle(): String {
        return "用法详情"
    }

    override fun hintToolbarRight(): Boolean {
        return false
    }

    override fun getToolbarRightTitle(): String {
        return "添加"

    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarRightBg(): Int {
        return R.drawable.btn_submit
    }

    override fun onBackPressed() {
        // Back press asks for confirmation; confirming finishes without setResult, so the caller
        // gets RESULT_CANCELED and the edits to info are not returned.
        initExitDialog()
    }

    private  fun initExitDialog () {
        val builder = MessageDialog.Builder(this@WesternMedicineEditActivity).apply {
            setMessage("确认退出？")
            setCommit("确认", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                    this@WesternMedicineEditActivity.finish()
                }
            })
            setCancel("取消", object : MessageDialog.OnClickListener {
                override fun onClick(builder: MessageDialog.Builder?) {
                    builder!!.dismiss()
                }
            })
        }
        builder.show()
    }

    // total = days * dose * daily frequency factor, converted from the dose unit to the selected total unit
    fun editTotal() {
        // Inside apply, this is the non-empty frequency code, and it is parsed as the integer key
        // into DataUtlis.frequencyValue. A null or empty frequency falls through to the elvis and
        // clears the amount.
        info?.frequency?.takeIf { it.isNotEmpty() }?.apply {
            // The amount cannot be derived without both dose and days, so an empty value in either
            // clears it.
            if (findViewById<BoldEditTextView>(R.id.edt_dose).text.toString().isEmpty() || findViewById<BoldEditTextView>(R.id.edt_days).text.toString().isEmpty()) {
                clearAmount()
                return
            }
            try {
                val day = findViewById<BoldEditTextView>(R.id.edt_days).text.toString().toInt()
                val dose = findViewById<BoldEditTextView>(R.id.edt_dose).text.toString().toDouble()
                if (info?.unit == info?.doseUnit) {
                    // Same unit for dose and total: ceil(days × dose × factor). For example, 3
                    // days at dose 0.5 with factor 3 gives 4.5, which rounds up to 5.
                    findViewById<BoldEditTextView>(R.id.edt_amount).setText(ceil(day * dose * DataUtlis.frequencyValue().get(this.toInt())!!).toInt().toString())
                } else if (info?.unit == info?.prodUnit && info?.doseUnit == info?.formUnit) {
                    // Total in product units and dose in form units: the product is divided by
                    // formNum. For example, 7 days × 1 × factor 3 / formNum 10 = 2.1, which rounds
                    // up to 3.
                    findViewById<BoldEditTextView>(R.id.edt_amount).setText(ceil(day * dose * DataUtlis.frequencyValue().get(this.toInt())!! / info?.formNum!!.toLong()).toInt().toString())
                } else if (info?.unit == info?.splitUnit && info?.doseUnit == info?.prodUnit && info?.formUnit == info?.splitUnit) {
                    // Total in split units and dose in product units, where the form unit is the
                    // split unit: the product is multiplied by formNum. For example, 2 days × 1 ×
                    // factor 2 × formNum 12 = 48.
                    findViewById<BoldEditTextView>(R.id.edt_amount).setText(ceil(day * dose * DataUtlis.frequencyValue().get(this.toInt())!! * info?.formNum!!.toLong()).toInt().toString())
                } else {
                    // No conversion rule applies to this unit combination, so any stale amount is
                    // cleared and left for the user to enter.
                    if (findViewById<BoldEditTextView>(R.id.edt_amount).text.toString().isNotEmpty()) {
                        clearAmount()
                    }
                }
            }catch (e: Exception) {
                // A parse failure, a missing factor for the code or a null formNum all clear the
                // amount.
                e.printStackTrace()
                clearAmount()
            }
        }?: clearAmount()
    }

    private fun clearAmount() {
        // Checking first avoids a setText, and so another run of the amount watcher, when the
        // field is already empty.
        if (findViewById<BoldEditTextView>(R.id.edt_amount).text.toString().isNotEmpty()) {
            findViewById<BoldEditTextView>(R.id.edt_amount).setText("")
        }
    }

    fun unitData(bean: OrdMobileWmFeeDetailDto?): List<UnitBean> {
        // isSplit "1" offers the split unit and then the product unit; any other value offers only
        // the product unit. Each entry is flagged selected when it equals the bean's current unit,
        // and the list size drives both the arrow visibility and the click guard.
        return if ((bean?.isSplit?:"") == "1")  arrayListOf(
                UnitBean((bean?.splitUnit?:""), ProdUnitDataUtil.getWestProdUnit(bean?.splitUnit)?:"", bean?.unit == (bean?.splitUnit?:"")),
                UnitBean((bean?.prodUnit?:""), ProdUnitDataUtil.getWestProdUnit(bean?.prodUnit)?:"", bean?.unit == (bean?.prodUnit?:""))
        ) else arrayListOf(
                UnitBean((bean?.prodUnit?:""), ProdUnitDataUtil.getWestProdUnit(bean?.prodUnit)?:"", bean?.unit == (bean?.prodUnit?:""))
        )
    }

    /**
     * This marks the matching item in place; map returns the same objects. The isSelect flag is only
     * ever set here, never cleared.
     */
    fun getSelectData(selectId: String, list: List<ProdUnitBean>): List<ProdUnitBean> {
        return list.map {
            // The filter checks the fields in a fixed order: usage, frequency, dose, days, amount,
            // total unit, dose unit. It returns true at the first missing one, after marking that
            // field red and showing a toast, so only one error shows per tap.
            it.apply { if (selectId==this.codeKey) isSelect = true }
        }
    }

     private fun checkNullBean(): Boolean {
         if (info?.usageType.isNullOrEmpty()) {
             tv_usage.setHintTextColor(ContextCompat.getColor(this,R.color.color_E73146))
             CustomToast(this, "用法不能为空！").show()
             return true
         }
         if (info?.frequency.isNullOrEmpty()) {
             tv_frequency.setHintTextColor(ContextCompat.getColor(this,R.color.color_E73146))
             CustomToast(this, "频次不能为空！").show()
             return true
         }
         if (info?.singleDose.isNullOrEmpty()) {
             edt_dose.background = ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
             CustomToast(this, "剂量不能为空！").show()
             return true
         }
         if (info?.dayNum.isNullOrEmpty()) {
             edt_days.background = ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
             CustomToast(this, "天数不能为空！").show()
             return true
         }
         if (info?.amount.isNullOrEmpty()) {
             edt_amount.background = ContextCompat.getDrawable(this, R.drawable.bg_edit_null_line)
             CustomToast(this, "总数不能为空！").show()
             return true
         }
         if (info?.unit.isNullOrEmpty()) {
             // Restores the hint text that initData clears, so the red error color has visible
             // text to apply to.
             tv_unit.hint = "请选择"
             tv_unit.setHintTextColor(ContextCompat.getColor(this,R.color.color_E73146))
             CustomToast(this, "总数单位不能为空！").show()
             return true
         }
         if (info?.doseUnit.isNullOrEmpty()) {
             tv_dose_unit.hint = "请选择"
             tv_dose_unit.setHintTextColor(ContextCompat.getColor(this,R.color.color_E73146))
             CustomToast(this, "剂量单位不能为空！").show()
             return true
         }
         return false
    }
}
