/*
 * Shows a modal dialog for editing one discount setting: a toggle button, a days field and a price
 * field, optionally prefilled from a ServerSetBean. The nested Builder creates the dialog, wires
 * caller callbacks to the submit and cancel buttons, and shows or dismisses it. The toggle's
 * selected state is the shared state that ties everything together: it enables both fields, picks
 * their text colour, and on submit decides whether input is validated and whether the caller
 * receives 1 or 0.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.mine.bean.ServerSetBean
import com.selnevel.www.utils.DataUtlis

class ServiceSetDialog2(context: Context, type: Int, bean: ServerSetBean?) : Dialog(context, R.style.DhDialogStyle) {
    private var mContext: Context? = null
    private lateinit var mContentView: View




    var bean: ServerSetBean? = null
    private var type = Constant.ServiceSetType.TEXT

    private lateinit var btnSubmit: TextView

    lateinit var btnShowDiscount: ImageButton

    lateinit var editDays: EditText

    lateinit var editPrice: EditText

    private lateinit var btnCancel: TextView

    lateinit var tt1: TextView

    lateinit var tt2: TextView

    lateinit var tt3: TextView

    /**
     * The properties must be assigned before init(context), because that method reads the bean and
     * type properties, not the constructor parameters.
     */
    init {
        mContext = context
        this.bean = bean
        this.type = type
        init(context)
    }

    private fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        mContentView = inflater.inflate(R.layout.dialog_service_set_2, null, false)

        btnCancel = mContentView.findViewById(R.id.btn_cancel)
        btnSubmit = mContentView.findViewById(R.id.btn_submit)
        btnShowDiscount = mContentView.findViewById(R.id.btn_show_discount)

        editDays = mContentView.findViewById(R.id.edit_discount_days)
        editPrice = mContentView.findViewById(R.id.edit_discount_price)
        editPrice.addTextChangedListener(MoneyTextWatcher(editPrice))
        tt1 = mContentView.findViewById(R.id.tt_1)
        tt2 = mContentView.findViewById(R.id.tt_2)
        tt3 = mContentView.findViewById(R.id.tt_3)

        // With a bean, TEXT reads the graphic* fields and any other type reads the phone* fields.
        // A status of 1 selects the toggle and enables both fields, and a null price is shown as
        // 0. Without a bean, the toggle starts off.
        if (bean != null) {
            if (type == Constant.ServiceSetType.TEXT) {
                btnShowDiscount.isSelected = bean?.graphicDiscountStatus == 1
                editPrice.setText(DataUtlis.showPriceEdit((bean?.graphicDiscountPrice?: 0)))
                editDays.setText(bean?.graphicDiscountDays.toString())
                editPrice.isEnabled = bean?.graphicDiscountStatus == 1
                editDays.isEnabled = bean?.graphicDiscountStatus == 1
            } else {
                btnShowDiscount.isSelected = bean?.phoneDiscountStatus == 1
                editPrice.setText(DataUtlis.showPriceEdit((bean?.phoneDiscountPrice?: 0)))
                editDays.setText(bean?.phoneDiscountDays.toString())
                editPrice.isEnabled = bean?.phoneDiscountStatus == 1
                editDays.isEnabled = bean?.phoneDiscountStatus == 1
            }
            // Selected fields get colour 333333, unselected ones C8CBCC; the click listener below
            // applies the same rule, so both places must change together.
            editDays.setTextColor(ContextCompat.getColor(mContext!!, if (btnShowDiscount.isSelected) R.color.color_333333 else R.color.color_C8CBCC))
            editPrice.setTextColor(ContextCompat.getColor(mContext!!, if (btnShowDiscount.isSelected) R.color.color_333333 else R.color.color_C8CBCC))
        } else {
            btnShowDiscount.isSelected = false
        }

        // Swallow the back key so the dialog can only be closed through its buttons
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        // Each click flips the toggle and keeps the fields' enabled state and colour in step with
        // it.
        btnShowDiscount.setOnClickListener {
            btnShowDiscount.isSelected = !btnShowDiscount.isSelected
            editDays.isEnabled = btnShowDiscount.isSelected
            editPrice.isEnabled = btnShowDiscount.isSelected
            editDays.setTextColor(ContextCompat.getColor(mContext!!, if (btnShowDiscount.isSelected) R.color.color_333333 else R.color.color_C8CBCC))
            editPrice.setTextColor(ContextCompat.getColor(mContext!!, if (btnShowDiscount.isSelected) R.color.color_333333 else R.color.color_C8CBCC))
        }

        setContentView(mContentView)
    }

    /**
     * These are private, but the nested Builder can still reach them; they are the only way the
     * submit and cancel buttons get listeners.
     */
    private fun setPositiveButton(onClickListener: View.OnClickListener) {
        btnSubmit.setOnClickListener (onClickListener)
    }

    private fun setCancelButton(onClickListener: View.OnClickListener) {
        btnCancel.setOnClickListener(onClickListener)
    }

    class Builder(context: Context, type: Int, bean: ServerSetBean?) {
        private var mContext: Context? = null
        private var mDialog: ServiceSetDialog2? = null

        init {
            mContext = context
            mDialog = ServiceSetDialog2(context, type, bean)
            // Asks for the soft keyboard to be visible when the dialog's window appears.
            mDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }


        /**
         * The callback receives the status (1 or 0), the days text, the price text and the dialog.
         * Checks run only when the toggle is selected. For example, days "7" with an empty price
         * shows a toast and skips the callback, and so does a price of "250000". When the toggle
         * is off, the callback gets 0 plus whatever text the fields hold. Submitting never closes
         * the dialog, so the caller must do that.
         */
        fun setCommit(onClickListener: (Int, String, String, ServiceSetDialog2?) -> Unit): Builder {
            mDialog!!.setPositiveButton(View.OnClickListener {
                if (mDialog!!.btnShowDiscount.isSelected) {
                    if (mDialog!!.editDays.text.toString().isEmpty()) {
                        // 提示
                        CustomToast(mContext, "天数不能为空").show()
                        return@OnClickListener
                    }
                    if (mDialog!!.editPrice.text.toString().isEmpty()) {
                        // 提示
                        CustomToast(mContext, "价格不能为空").show()
                        return@OnClickListener
                    }
                    if (mDialog!!.editPrice.text.toString().toFloat() > 200000) {
                        // 提示
                        CustomToast(mContext, "价格不能大于20万").show()
                        return@OnClickListener
                    }
                }

                onClickListener.invoke(
                    if(mDialog!!.btnShowDiscount.isSelected) 1 else 0,
                    mDialog?.editDays?.text.toString(),
                    mDialog?.editPrice?.text.toString(),
                    mDialog
                )
            })
            return this
        }

        /**
         * The cancel button also does not close the dialog; the callback decides that.
         */
        fun setCancel(onClickListener: (mDialog: ServiceSetDialog2?) -> Unit): Builder {
            mDialog!!.setCancelButton(View.OnClickListener {
                onClickListener.invoke(mDialog)
            })
            return this
        }

        /**
         * Only valid before dismiss(), which clears the reference.
         */
        fun show() = mDialog!!.show()

        /**
         * The reference is cleared after dismissing, so a second call does nothing and getDialog()
         * then returns null.
         */
        fun dismiss() {
            mDialog?.let {
                it.dismiss()
                mDialog = null
            }

        }

        fun getDialog(): Dialog? = mDialog
    }
}
