/*
 * Shows the herb rows of a prescription in a RecyclerView, with one extra footer row that holds a
 * search field, and lets the user edit the rows in place. Only the row at selectPos is editable.
 * Its dose field is typed through the KeyUtil custom keyboard rather than the system soft input.
 * Edits to the dose, unit and usage are written straight back into the list items, and totalPrice
 * is recomputed each time. Deleting a row moves items whose operType is EDIT into deleteList,
 * marks rows that share a genericName as repeats, and rebinds the whole list. Text typed in the
 * footer and its focus changes are reported through clickSearchItem and also toggle medicineView.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.chat.bean.UnitBean
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.UseWayBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.utils.KeyUtil
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.BottomGridDialog
import com.selnevel.www.widget.BottomUnitDialog
import com.selnevel.www.widget.RuolinEditView

/**
 * edtFocus receives focus when the custom keyboard's cancel is pressed, viewHint is handed to
 * KeyUtil.attachTo, medicineView is visible only while the footer field has focus, and
 * clickSearchItem receives the footer text, or "" when the footer gains focus.
 */
class ChineseMedicineAdapter(val context: Context,
                             var list: ArrayList<OrdMobileTcmFeeDetailDto>?,
                             private val edtFocus: EditText,
                             private val viewHint: View,
                             private val medicineView: View,
                             private val clickSearchItem: (content: String) -> Unit) : RecyclerView.Adapter<ChineseMedicineAdapter.ViewHolder>() {
    /**
     * Index of the editable row, or -1 when no row is editable. It is set to the last index on
     * refresh, moved on a row click, and cleared when the footer gains focus or the custom
     * keyboard is cancelled.
     */
    private var selectPos = -1
    /**
     * Footer search field captured during bind. It stays null until the footer has been bound, so
     * hasfocus does nothing before then.
     */
    private var addEditView: EditText? = null
    /**
     * Item view last put into the selected state, kept so it can be reverted directly without a
     * rebind.
     */
    private var selectView: View? = null
    /**
     * Only items whose operType was EDIT are added, and they are switched to DELETE first. Other
     * removed items are not recorded here.
     */
    var deleteList = ArrayList<OrdMobileTcmFeeDetailDto>() //待删除的集合
    /**
     * Called by the custom keyboard's OK button. It moves focus to the footer search field and
     * opens the system keyboard.
     */
    fun hasfocus() {
        addEditView?.run {
            requestFocus()
            KeyBoardUtil.openKeyBord(this, context)

        }
    }

    /**
     * The footer is the position equal to the list size, or 0 when the list is null. For example,
     * with 3 items, positions 0 to 2 are CONTENT and position 3 is FOOT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == (list?.run { this.size + 1 }
                        ?: 1) - 1) ItemType.FOOT else ItemType.CONTENT
    }

    /**
     * Selects the last item so that the newest row opens in the edit state. The list must be
     * non-null here, and an empty list gives selectPos -1.
     */
    fun refreshMedicineData(list: ArrayList<OrdMobileTcmFeeDetailDto>?) {
        this.list = list
        selectPos = this.list!!.size - 1
        notifyDataSetChanged()
    }
    /**
     * Clears the held list in place, so the caller's list reference is emptied too, and drops the
     * selection.
     */
    fun clearData(){
        list!!.clear()
        selectPos = -1
        notifyDataSetChanged()
    }

    object ItemType {
        val FOOT = 0
        val CONTENT = 1
    }

    /**
     * Created on first use by a selected row. The cast requires the adapter's context to be an
     * Activity.
     */
    private val keyboardUtil: KeyUtil by lazy {
        KeyUtil(context as Activity)
    }

    /**
     * Holds no view references, so every widget is looked up with findViewById during bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ItemType.FOOT) {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recycler_chinese_medicine_add, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recycler_chinese_medicine, parent, false))
        }
    }

    /**
     * One row per item plus the footer. A null list shows only the footer.
     */
    override fun getItemCount() = if (list == null) 1 else list!!.size + 1

    /**
     * Holders are marked non-recyclable, so a bound view is not handed to another position.
     * notifyDataSetChanged calls here re-run the whole bind, including the listener setup.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setIsRecyclable(false)
        val viewType = getItemViewType(position)
        if (viewType == ItemType.FOOT) {
            addEditView = holder.itemView.findViewById(R.id.edit_search_medicine)
            addEditView!!.run {
                // The footer is configured as a single-line field with a Done action and the
                // email-address text variation.
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                imeOptions = EditorInfo.IME_ACTION_DONE
                maxLines = 1
            }
            // Every change sends the full current text to clickSearchItem.
            holder.itemView.findViewById<EditText>(R.id.edit_search_medicine).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    clickSearchItem(editable.toString())

                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

            })
            // Gaining focus hides the custom keyboard, deselects the current row and sends an
            // empty search. Losing focus closes the system keyboard.
            holder.itemView.findViewById<EditText>(R.id.edit_search_medicine).onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(p0: View?, p1: Boolean) {
                    if (p1) {
                        keyboardUtil?.run {
                            hideKeyboard()
                        }
                        // Resets the selection and reverts the row's look directly, without
                        // notifyDataSetChanged.
                        if (selectView != null) {
                            selectPos = -1
                            unSelectViewState(selectView!!)
                        }
                        clickSearchItem("")
                    } else {
                        KeyBoardUtil.closeKeyBord(addEditView!!, context)
                    }
                    medicineView.visibility = if (p1) View.VISIBLE else View.GONE
                }
            }
        } else if (viewType == ItemType.CONTENT) {
            // The TextWatcher stored in the tag is removed before setText, so filling the field
            // does not fire an earlier watcher and only one watcher stays attached.
            val info = list!![position]
            holder.itemView.findViewById<BoldTextView>(R.id.tv_title).text = info.genericName
            val edtWeight = holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight)
            (edtWeight.tag as? TextWatcher)?.let { edtWeight.removeTextChangedListener(it) }
            holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).setText(info.singleDose)
            holder.itemView.findViewById<TextView>(R.id.tv_unit).text = ProdUnitDataUtil.getTcmProdUnit(info.doseUnit)
            holder.itemView.findViewById<TextView>(R.id.tv_select_unit).text = ProdUnitDataUtil.getTcmProdUnit(info.doseUnit)
            holder.itemView.findViewById<TextView>(R.id.tv_drug_use).text = info.remark
            // The repeat flag is computed by resetData.
            holder.itemView.findViewById<TextView>(R.id.view_repeat).visibility = if (info.repeat == 1) View.VISIBLE else View.INVISIBLE
            if (selectPos == position) {
                selectViewState(holder.itemView, info)
            } else {
                unSelectViewState(holder.itemView)
            }
            // Gives the item a reference to its bound dose field.
            info.edtWeight = holder.itemView.findViewById(R.id.edt_weight)
            // The unit price is multiplied by the dose, and the product is cut to Int. Price 12
            // with dose 2.5 gives 30. The split price applies only when the
            // dose unit equals the split unit.
            if (!info.singleDose.isNullOrEmpty()) info.totalPrice = ((if (info.doseUnit == info.splitUnit) info.splitPrice.toDouble() else info.retailPrice.toDouble()) * list!![position].singleDose.toDouble()).toInt()

            // The watcher is also saved in the field's tag so the next bind can remove it.
            holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(str: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Cleans the typed dose, saves it and reprices the row. Each corrective setText
                // re-enters this watcher with the corrected text.
                override fun onTextChanged(editable: CharSequence?, start: Int, before: Int, count: Int) {
                    var temp: CharSequence = editable!!.toString()
                    if (temp.toString().contains(".")) {
                        // The expression counts the digits after the dot. "1.234" has length 5 and
                        // the dot at index 1, giving 3, which is more than 2, so the text is cut
                        // to index 4, giving "1.23".
                        if (temp.length - 1 - temp.toString().indexOf(".") > 2) {
                            temp = temp.toString().subSequence(0,
                                    temp.toString().indexOf(".") + 3)
                            holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).setText(temp)
                            holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).setSelection(temp.length)
                        }
                    }
                    // substring(0) is the whole trimmed text, so only an exact "." becomes "0."
                    // with the cursor after the dot.
                    if (temp.toString().trim().substring(0) == ".") {
                        temp = "0$temp"
                        holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).setText(temp)
                        holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).setSelection(2)
                    }

                    // A leading zero followed by anything other than a dot is cut back to "0". For
                    // example, "07" becomes "0", while "0.5" is kept.
                    if (temp.toString().startsWith("0") && temp.toString().trim().length > 1) {
                        if (temp.toString().substring(1, 2) != ".") {
                            temp = temp.subSequence(0, 1)
                            holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).setText(temp)
                            holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).setSelection(1)
                        }
                    }
                    list!![position].singleDose = temp.toString()
                    // An empty dose counts as "0", so totalPrice becomes 0. With retailPrice 10
                    // and dose "1.5", the result is 15.
                    list!![position].totalPrice = ((if (info.doseUnit == info.splitUnit) info.splitPrice.toDouble() else info.retailPrice.toDouble()) * list!![position].singleDose.let { if (it.isNullOrEmpty()) "0" else list!![position].singleDose }.toDouble()).toInt()
                }
            }.also { edtWeight.tag = it })


            // Selecting a different row rebinds everything so that the old row turns read-only and
            // the new row turns editable. Clicking the row that is already selected is ignored.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (selectPos == position) {
                        return
                    }
                    selectPos = position
                    notifyDataSetChanged()
                }
            })

            holder.itemView.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only EDIT items are queued in deleteList with DELETE, and the item is
                    // removed from the list in every case.
                    if (info.operType.equals(Constant.Type.EDIT)) {
                        info.operType = Constant.Type.DELETE
                        deleteList.add(info)
                    }
                    list?.remove(info)
                    // If the removed row was selected, or the selection now points past the end,
                    // the new last row is selected. For example, with 3 items and selectPos 2,
                    // deleting row 2 leaves size 2 and selectPos 1. Deleting the only row gives
                    // -1.
                    if (selectPos == position || selectPos == list!!.size) {
                        selectPos = list!!.size - 1
                    }
                    // Repeat flags are recomputed before the rebind, so a name that is no longer
                    // duplicated loses its marker.
                    resetData()
                    notifyDataSetChanged()
                }
            })
            // The usage and unit click handlers are attached only on the selected row.
            // unSelectViewState also disables both views.
            if (selectPos == position) {
                holder.itemView.findViewById<TextView>(R.id.tv_drug_use).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        KeyBoardUtil.closeKeyBord(holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight), context!!)
                        showUseWayPop(position, holder.itemView.findViewById(R.id.tv_drug_use), holder.itemView.findViewById(R.id.edt_weight))
                    }
                })
                holder.itemView.findViewById<FrameLayout>(R.id.btn_select_unit).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The unit picker opens only for items whose isSplit is "1".
                        if (info.isSplit != "1") {
                            return
                        }
                        KeyBoardUtil.closeKeyBord(holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight), context!!)
                        // Picking a unit updates both unit labels and stores codeKey as doseUnit
                        // and unit. The reprice that follows compares the new doseUnit with
                        // splitUnit, so choosing the split unit switches to splitPrice.
                        BottomUnitDialog(context, unitData(info)).builder().setOnClick(object : BottomUnitDialog.ClickListener {
                            override fun itemClick(str: UnitBean) {
                                holder.itemView.findViewById<TextView>(R.id.tv_unit).text = str.codeValue
                                holder.itemView.findViewById<TextView>(R.id.tv_select_unit).text = str.codeValue
                                list!![position].doseUnit = str.codeKey
                                list!![position].unit = str.codeKey
                                list!![position].totalPrice = ((if (info.doseUnit == info.splitUnit) info.splitPrice.toDouble() else info.retailPrice.toDouble()) * list!![position].singleDose.let { if (it.isNullOrEmpty()) "0" else list!![position].singleDose }.toDouble()).toInt()
                            }
                        }).show()
                    }
                })
            }

            // On focus, the dose field's hint color is set to the lighter color resource.
            holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(p0: View?, p1: Boolean) {
                    if (p1) {
                        holder.itemView.findViewById<RuolinEditView>(R.id.edt_weight).setHintTextColor(ContextCompat.getColor(context, R.color.color_B3C0C7))
                    }
                }
            }
        }
    }


    /**
     * Marks the row as selected. It suppresses the system keyboard on the dose field, focuses that
     * field, and attaches the custom keyboard, whose OK button moves to the footer search and
     * whose cancel button focuses edtFocus and deselects the row. It puts the cursor at the end of
     * the dose text, and enables the unit button and usage text only when isSplit is "1".
     */
    private fun selectViewState(view: View, info: OrdMobileTcmFeeDetailDto?) {
        selectView = view
        setUnShowSoftInput(view.findViewById(R.id.edt_weight))
        view.findViewById<RuolinEditView>(R.id.edt_weight).requestFocus()
        keyboardUtil?.apply {
            attachTo(view.findViewById(R.id.edt_weight), viewHint)
        }
        keyboardUtil?.run {
            setOnOkClick(object : KeyUtil.OnOkClick {
                override fun onOkClick() {
                    hasfocus()
                }
            })
            setOnCancelClick(object : KeyUtil.onCancelClick {
                override fun onCancellClick() {
                    edtFocus!!.requestFocus()
                    if (selectView != null) {
                        selectPos = -1
                        unSelectViewState(selectView!!)
                    }
                }
            })
        }
        if (view.findViewById<RuolinEditView>(R.id.edt_weight).text.toString().isNotEmpty()){
            view.findViewById<RuolinEditView>(R.id.edt_weight).setSelection(view.findViewById<RuolinEditView>(R.id.edt_weight).text.toString().length)
        }
        view.findViewById<TextView>(R.id.tv_drug_use).hint = "煎法"
        view.findViewById<TextView>(R.id.tv_drug_use).setTextColor(ContextCompat.getColor(context, R.color.color_488EF0))
        if (info?.isSplit == "1") {
            view.findViewById<FrameLayout>(R.id.btn_select_unit).visibility = View.VISIBLE
            view.findViewById<FrameLayout>(R.id.btn_select_unit).isEnabled = true
            view.findViewById<TextView>(R.id.tv_drug_use).isEnabled = true
        }
    }

    /**
     * On API 10 or lower, setting the input type to TYPE_NULL keeps the system keyboard away.
     * Newer versions call setShowSoftInputOnFocus(false) through reflection instead. Any exception
     * is printed and then ignored.
     */
    private fun setUnShowSoftInput(editText: RuolinEditView) {
        if (Build.VERSION.SDK_INT <= 10) {
            editText.inputType = InputType.TYPE_NULL;
        } else {
            try {
                val cls = EditText::class.java;
                val setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", Boolean::class.java);
                setSoftInputShownOnFocus.isAccessible = true;
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling keyListener and movementMethod stops typing and cursor movement in the dose field.
     * The unit button is hidden and disabled, and the usage text is disabled.
     */
    private fun unSelectViewState(view: View) {  //处于未编辑状态
        view.findViewById<RuolinEditView>(R.id.edt_weight).keyListener = null
        view.findViewById<RuolinEditView>(R.id.edt_weight).movementMethod = null
        view.findViewById<TextView>(R.id.tv_drug_use).hint = ""
        view.findViewById<TextView>(R.id.tv_drug_use).setTextColor(ContextCompat.getColor(context, R.color.color_999999))
        view.findViewById<FrameLayout>(R.id.btn_select_unit).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.btn_select_unit).isEnabled = false
        view.findViewById<TextView>(R.id.tv_drug_use).isEnabled = false
    }

    /**
     * Counts, for each item, how many items share its genericName, and sets repeat to 1 when the
     * count is above one. Two rows named A are both marked. The work is quadratic in the list
     * size.
     */
    private fun resetData() {
        for (medicine in list!!) {  //将携带相同药品名的集合设置重复了
            val mutableList = list!!.filter { i -> i.genericName == medicine.genericName }
            val number = mutableList.size
            NLog.i("number   : ", number.toString())
            if (number > 1) medicine.repeat = 1 else medicine.repeat = 0
        }
    }

    /**
     * Builds the usage options from the row's current remark. Picking an option writes its name to
     * the label and to remark, with the option named 无 stored as empty text. The dialog is then
     * dismissed and the dose field refocused.
     */
    private fun showUseWayPop(position: Int, text: TextView, editText: EditText) {
        val data = DataUtlis.getUseWayData(list!![position].remark)
        BottomGridDialog(context, data, "选择用法").builder().setOnClick(object : BottomGridDialog.ClickListener {
            override fun onclick(str: Any?, dialog: Dialog) {
                if (str is UseWayBean) {
                    text.text = if ((str as UseWayBean).name == "无") "" else (str as UseWayBean).name
                    list!![position].remark = if ((str as UseWayBean).name == "无") "" else (str as UseWayBean).name
                    dialog.dismiss()
                    editText.requestFocus()
                }
            }
        }).show()
    }

    /**
     * Returns exactly two choices: the split unit first, then the product unit. A display name
     * that the lookup returns as null falls back to an empty string.
     */
    fun unitData(bean: OrdMobileTcmFeeDetailDto): MutableList<UnitBean> {
        val dataList = ArrayList<UnitBean>()
        dataList.add(UnitBean(bean.splitUnit, ProdUnitDataUtil.getTcmProdUnit(bean.splitUnit)
                ?: ""))
        dataList.add(UnitBean(bean.prodUnit, ProdUnitDataUtil.getTcmProdUnit(bean.prodUnit)
                ?: ""))
        return dataList
    }
}
